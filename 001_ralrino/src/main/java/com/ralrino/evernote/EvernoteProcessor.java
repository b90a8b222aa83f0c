/*
 * Uploads recorded audio files as notes through the Evernote Thrift API. The constructor does all
 * the connection work in order: it opens a UserStore client, checks the EDAM protocol version, and
 * authenticates with user name and password. It then uses the returned user's shard id to open a
 * NoteStore client and keeps the auth token, which is passed on every later call. getNotebooks,
 * getQuota and addFile all rely on that state, so they need a fully built instance. addFile reads
 * the file through readFileAsData, whose MD5 bytesToHex turns into the hash that the note's
 * en-media element refers to.
 */
package com.ralrino.evernote;

import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.UserStore;
import com.ralrino.evernote.exceptions.EvernoteAuthException;
import com.ralrino.evernote.exceptions.EvernoteEmptyFileException;
import com.ralrino.evernote.exceptions.EvernoteIncompatibleProtocolException;
import com.ralrino.tools.CallLogger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.List;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.THttpClient;

/**
 * Wrapper to Evernotes UserStore Client and NoteStore Client
 */
public class EvernoteProcessor {

        
    /**
     * Application credentials passed with every authenticate call in the constructor, alongside
     * the user's own name and password.
     */
    private static final String consumerKey = "YOUR_CONSUMER_KEY";
    private static final String consumerSecret =   "YOUR_CONSUMER_SECRET";
    /**
     * Public so other code can refer to the default host; the constructor uses it only when the
     * evernote.url system property is absent.
     */
    public static final String evernoteHost = "www.evernote.com";

    private static final String userStoreUrl = "/edam/user";

    private static final String noteStoreUrlBase = "/edam/note/";
    /**
     * Sent as the client name in checkVersion and, with the version appended, as the User-Agent
     * header on both transports.
     */
    private static final String companyName = "Examplesoft/Callnote ";
    private static final String userAgent = companyName + " 1.19";

    /**
     * Both clients and the token are assigned only in the constructor and never replaced, so an
     * instance stays bound to one login.
     */
    private UserStore.Client userStore;
    private NoteStore.Client noteStore;
    private String authToken;

    /**
     * Turns every construction failure (network, version check or authentication) into an
     * unchecked RuntimeException after logging it, so callers need no checked handling but see
     * only a fixed message.
     */
    public static EvernoteProcessor getInstance(final String username, final String password) {
        try {
           return new EvernoteProcessor(username, password);
        } catch (Exception e) {
            CallLogger.logError("Can't connect to evernote! Check user name and password.", e);
            throw new RuntimeException("Evernote connection exception!");
        }
    }

    public EvernoteProcessor(String username, String password) throws Exception {
        CallLogger.logMessage("Connecting to evernote ...");
        // The evernote.url system property redirects all traffic: a value X gives X/edam/user for
        // the user store. Without it the default host is used over https.
        String evernoteUrl = System.getProperty("evernote.url", "https://" + evernoteHost);
        final THttpClient userStoreTrans = new THttpClient(evernoteUrl + userStoreUrl);
        userStoreTrans.setCustomHeader("User-Agent", userAgent);
        final TBinaryProtocol userStoreProt = new TBinaryProtocol(userStoreTrans);
        userStore = new UserStore.Client(userStoreProt, userStoreProt);

        // EDAM protocol version 1.19
        boolean versionOk = userStore.checkVersion(companyName, (short) 1, (short) 19);
        // checkVersion returns false when the server rejects protocol 1.19; the error is logged
        // and thrown before any credentials are sent.
        if (!versionOk) {

            CallLogger.logError("Can't connect to evernote. Incompatible protocol!", new EvernoteIncompatibleProtocolException());
            throw new EvernoteIncompatibleProtocolException();
        }

        AuthenticationResult authResult = null;
        // Only EDAMUserException is turned into EvernoteAuthException, carrying its error code and
        // parameter; any other exception leaves the constructor unchanged.
        try {
            authResult = userStore.authenticate(username, password, consumerKey, consumerSecret);
        } catch (EDAMUserException e) {
            CallLogger.logError("Can't auth to evernote", e);
            throw new EvernoteAuthException(e.getErrorCode(), e.getParameter());
        }

        User user = authResult.getUser();
        authToken = authResult.getAuthenticationToken();

        // The note store lives on the user's shard, so its URL can only be built after
        // authentication: for shard id s1 it becomes the base URL followed by /edam/note/s1.
        String noteStoreUrl = evernoteUrl + noteStoreUrlBase + user.getShardId();
        THttpClient noteStoreTrans = new THttpClient(noteStoreUrl);
        noteStoreTrans.setCustomHeader("User-Agent", userAgent);
        TBinaryProtocol noteStoreProt = new TBinaryProtocol(noteStoreTrans);
        noteStore = new NoteStore.Client(noteStoreProt, noteStoreProt);
    }

    /**
     * Gets list of notebooks ( from evernote).
     */
    public List<Notebook> getNotebooks() throws Exception {
        CallLogger.logMessage("Get evernote notebooks list");
        return noteStore.listNotebooks(authToken);
    }

    /**
     * Gets evernote quota.
     */
    public Long getQuota() {
        try {
            User user = userStore.getUser(authToken);
            SyncState syncState = noteStore.getSyncState(authToken);
            // The remaining upload allowance is the account's upload limit minus the bytes already
            // uploaded in the current sync state, e.g. limit 1000 and uploaded 300 gives 700.
            return user.getAccounting().getUploadLimit() - syncState.getUploaded();
        } catch (Exception e) {
            CallLogger.logError("Can't get Evernote quota", e);
            return null;
        }
    }

    /**
     * Adds new evernote file to specific notebook.
     */
    public void addFile(String title, String content, String filePath, String notebookGuid) throws Exception {
        Note note = new Note();
        // A null or blank title becomes a fixed placeholder. A title over 255 characters keeps its
        // first 252 and gets three dots, so a 300-character title ends at exactly 255.
        if (title == null || title.trim().equals("")) {
            title = "Empty Title";
        } else if (title.length() > 255) {
            title = title.substring(0, 252)
                    + "...";
        }

        note.setTitle(title);

        // Create resource for file
        Resource resource = new Resource();

        Data data = readFileAsData(filePath);
        CallLogger.logMessage("Data size is " + data.getSize());
        // Files of 1024 bytes or less count as empty recordings and are rejected before anything
        // is sent; a 1025-byte file passes.
        if (data.getSize() <= 1024) {
            throw new EvernoteEmptyFileException(filePath);
        }
        resource.setData(data);
        // The MIME type is fixed, so the attachment is always declared as MP3 audio whatever the
        // file's extension.
        resource.setMime("audio/mpeg");
        ResourceAttributes attributes = new ResourceAttributes();
        // The full path as given is stored as the attachment's file name.
        attributes.setFileName(filePath);
        resource.setAttributes(attributes);
        note.addToResources(resource);
        // The hex MD5 of the body links this resource to the en-media tag below, which the service
        // resolves by hash, so it must come from the uploaded bytes.
        String md5 = bytesToHex(resource.getData().getBodyHash());
        // Create content of note
        String contentStart = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                "<en-note>";

        // Caller content is inserted as is inside en-note, so it must already be valid ENML
        // markup; blank content is dropped.
        if (content != null && !"".equals(content.trim())) {
             contentStart += content; 
        }
        note.setContent(contentStart + "<en-media type=\"audio/mpeg\" hash=\"" + md5 + "\"/>" + "</en-note>");

        // Set notebook guid if given
        if (notebookGuid != null && !notebookGuid.trim().equals("")) {
            note.setNotebookGuid(notebookGuid);
        }
        noteStore.createNote(authToken, note);
        CallLogger.logMessage("Created a new note for file " + filePath + " Title is " + title + " Content is " + content);
    }

    // Read file as Binary format
    private static Data readFileAsData(String fileName) throws Exception {

        // Reads the whole file into memory in 1024-byte chunks. read returns -1 only at end of
        // stream, so the >= 0 test keeps looping through any zero-length reads.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(fileName)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
        }
        byte[] bytes = out.toByteArray();

        // Size, MD5 body hash and body all come from the same byte array, so the hash addFile
        // embeds matches the uploaded data.
        Data data = new Data();
        data.setSize(bytes.length);
        data.setBodyHash(MessageDigest.getInstance("MD5").digest(bytes));
        data.setBody(bytes);
        return data;
    }

    /**
     * Helper method to convert a byte array to a hexadecimal string.
     *
     * @param bytes
     *            byte array to be converted
     * @return string containing hex values
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte hashByte : bytes) {
            // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and prints as
            // ff. Values under 16 get a leading zero, so byte 5 prints as 05, each byte gives two
            // digits and an MD5 gives 32 characters.
            int intVal = 0xff & hashByte;
            if (intVal < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(intVal));
        }
        return sb.toString();
    }
}
