// Stands in for the Evernote service: its UserStore and NoteStore over Thrift on HTTP, as EvernoteProcessor calls them.
package evernotestub;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.Accounting;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.Constants;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EvernoteStub {
    private static final String SHARD = "s1";

    private static class Account {
        User user = new User();
        String password;
        long uploaded;
        int updateCount;
        Map<String, Notebook> notebooks = new LinkedHashMap<String, Notebook>();
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Path folder;
    private int noteCount;

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: EvernoteStub <port> <login>:<password>:<upload limit bytes>:<notebook>[,<notebook>...] ...");
            System.exit(1);
        }
        Path folder = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Evernote stand-in on http://127.0.0.1:" + args[0] + ", notes are written to " + folder);
    }

    /**
     * Serves the users on 127.0.0.1 and returns the folder that receives the created notes.
     */
    public static Path start(int port, String... users) throws IOException {
        // Every path under /edam/ goes to one handler that dispatches on the Thrift method name,
        // over plain HTTP on loopback; the Evernote service serves UserStore at /edam/user and
        // each NoteStore at /edam/note/ followed by the shard, over HTTPS.
        final EvernoteStub stub = new EvernoteStub(Files.createTempDirectory("evernote-stub"), users);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/edam/", stub::handle);
        server.start();
        return stub.folder;
    }

    private EvernoteStub(Path folder, String[] users) {
        this.folder = folder;
        for (String spec : users) {
            String[] parts = spec.split(":", 4);
            Account account = new Account();
            account.user.setId(accounts.size() + 1);
            account.user.setUsername(parts[0]);
            account.user.setShardId(SHARD);
            account.user.setAccounting(new Accounting());
            account.user.getAccounting().setUploadLimit(Long.parseLong(parts[2]));
            account.password = parts[1];
            for (String name : parts[3].split(",")) {
                Notebook notebook = new Notebook();
                notebook.setGuid(UUID.nameUUIDFromBytes((parts[0] + "/" + name).getBytes(StandardCharsets.UTF_8)).toString());
                notebook.setName(name);
                notebook.setDefaultNotebook(account.notebooks.isEmpty());
                account.notebooks.put(notebook.getGuid(), notebook);
            }
            accounts.put(parts[0], account);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        ExchangeTransport transport = new ExchangeTransport(exchange.getRequestBody());
        TProtocol prot = new TBinaryProtocol(transport);
        try {
            TMessage call = prot.readMessageBegin();
            Map<Short, Object> args = readArgs(prot);
            prot.readMessageEnd();
            Object result;
            short exceptionId = 0;
            try {
                result = call(call.name, args);
            } catch (EDAMUserException e) {
                result = e;
                exceptionId = 1;
            } catch (EDAMNotFoundException e) {
                result = e;
                exceptionId = 3;
            }
            if (result instanceof TApplicationException) {
                prot.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
                ((TApplicationException) result).write(prot);
            } else {
                prot.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
                prot.writeStructBegin(new TStruct(call.name + "_result"));
                writeField(prot, exceptionId, result);
                prot.writeFieldStop();
                prot.writeStructEnd();
            }
            prot.writeMessageEnd();
        } catch (TException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] reply = transport.out.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static Map<Short, Object> readArgs(TProtocol prot) throws TException {
        Map<Short, Object> args = new HashMap<Short, Object>();
        prot.readStructBegin();
        for (TField field = prot.readFieldBegin(); field.type != TType.STOP; field = prot.readFieldBegin()) {
            if (field.type == TType.STRING) {
                args.put(field.id, prot.readString());
            } else if (field.type == TType.I16) {
                args.put(field.id, prot.readI16());
            } else if (field.type == TType.STRUCT) {
                Note note = new Note();
                note.read(prot);
                args.put(field.id, note);
            } else {
                TProtocolUtil.skip(prot, field.type);
            }
            prot.readFieldEnd();
        }
        prot.readStructEnd();
        return args;
    }

    @SuppressWarnings("rawtypes")
    private static void writeField(TProtocol prot, short id, Object value) throws TException {
        if (value instanceof Boolean) {
            prot.writeFieldBegin(new TField("success", TType.BOOL, id));
            prot.writeBool((Boolean) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            prot.writeFieldBegin(new TField("success", TType.LIST, id));
            prot.writeListBegin(new TList(TType.STRUCT, list.size()));
            for (Object item : list) {
                ((TBase) item).write(prot);
            }
            prot.writeListEnd();
        } else {
            prot.writeFieldBegin(new TField(id == 0 ? "success" : "exception", TType.STRUCT, id));
            ((TBase) value).write(prot);
        }
        prot.writeFieldEnd();
    }

    private Object call(String name, Map<Short, Object> args) throws EDAMUserException, EDAMNotFoundException {
        if (name.equals("checkVersion")) {
            return (Short) args.get((short) 2) == Constants.EDAM_VERSION_MAJOR && (Short) args.get((short) 3) <= Constants.EDAM_VERSION_MINOR;
        } else if (name.equals("authenticate")) {
            Account account = accounts.get(args.get((short) 1));
            // Only the username and password are checked here, and the consumer key and secret
            // that authenticate also carries are skipped; the service rejects an unknown consumer
            // key with INVALID_AUTH.
            if (account == null || !account.password.equals(args.get((short) 2))) {
                throw userException(EDAMErrorCode.INVALID_AUTH, account == null ? "username" : "password");
            }
            // These tokens carry fewer fields than the service's and never lapse, because the
            // expiry set a day out below is never checked again; the service answers a stale token
            // with AUTH_EXPIRED.
            String token = "S=" + SHARD + ":U=" + account.user.getId() + ":" + UUID.randomUUID();
            tokens.put(token, account);
            long now = System.currentTimeMillis();
            AuthenticationResult result = new AuthenticationResult(now, token, now + 24 * 3600 * 1000L);
            result.setUser(account.user);
            return result;
        }
        Account account = tokens.get(args.get((short) 1));
        if (account == null) {
            throw userException(EDAMErrorCode.INVALID_AUTH, "authenticationToken");
        } else if (name.equals("getUser")) {
            return account.user;
        } else if (name.equals("listNotebooks")) {
            return new ArrayList<Notebook>(account.notebooks.values());
        } else if (name.equals("getSyncState")) {
            SyncState state = new SyncState(System.currentTimeMillis(), 0, account.updateCount);
            state.setUploaded(account.uploaded);
            return state;
        } else if (name.equals("createNote")) {
            return createNote(account, (Note) args.get((short) 2));
        }
        // Any other UserStore or NoteStore method, such as getNoteStoreUrl, gets UNKNOWN_METHOD
        // here, although the service implements it.
        return new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Unknown method " + name);
    }

    private Note createNote(Account account, Note note) throws EDAMUserException, EDAMNotFoundException {
        Notebook notebook = account.notebooks.values().iterator().next();
        if (note.isSetNotebookGuid()) {
            notebook = account.notebooks.get(note.getNotebookGuid());
            if (notebook == null) {
                EDAMNotFoundException e = new EDAMNotFoundException();
                e.setIdentifier("Note.notebookGuid");
                e.setKey(note.getNotebookGuid());
                throw e;
            }
        }
        // Only the size is checked against the limit; the content is not validated as ENML and the
        // title is not checked, while the service rejects either fault with an EDAMUserException.
        long size = note.getContent().getBytes(StandardCharsets.UTF_8).length;
        for (Resource resource : note.getResources()) {
            size += resource.getData().getSize();
        }
        // uploaded only grows for the life of the process; the service's upload limit is per month
        // and resets at Accounting.uploadLimitEnd.
        if (account.uploaded + size > account.user.getAccounting().getUploadLimit()) {
            throw userException(EDAMErrorCode.QUOTA_REACHED, "Accounting.uploadLimit");
        }
        Path noteFolder = folder.resolve("note" + (++noteCount));
        try {
            Files.createDirectories(noteFolder);
            Files.write(noteFolder.resolve("note.txt"), ("Title: " + note.getTitle() + "\nNotebook: " + notebook.getName()
                    + "\n\n" + note.getContent() + "\n").getBytes(StandardCharsets.UTF_8));
            for (Resource resource : note.getResources()) {
                String fileName = Paths.get(resource.getAttributes().getFileName().replace('\\', '/')).getFileName().toString();
                Files.write(noteFolder.resolve(fileName), resource.getData().getBody());
            }
        } catch (IOException e) {
            throw userException(EDAMErrorCode.INTERNAL_ERROR, e.getMessage());
        }
        System.out.println("Note \"" + note.getTitle() + "\" of " + account.user.getUsername() + " in " + notebook.getName() + " kept in " + noteFolder);
        account.uploaded += size;
        note.setGuid(UUID.randomUUID().toString());
        note.setNotebookGuid(notebook.getGuid());
        note.setUpdateSequenceNum(++account.updateCount);
        return note;
    }

    private static EDAMUserException userException(EDAMErrorCode code, String parameter) {
        EDAMUserException e = new EDAMUserException(code);
        e.setParameter(parameter);
        return e;
    }

    private static class ExchangeTransport extends TTransport {
        private final InputStream in;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        ExchangeTransport(InputStream in) {
            this.in = in;
        }

        public boolean isOpen() {
            return true;
        }

        public void open() {
        }

        public void close() {
        }

        public int read(byte[] buf, int off, int len) throws TTransportException {
            try {
                int read = in.read(buf, off, len);
                if (read < 0) {
                    throw new TTransportException("No more data in the request");
                }
                return read;
            } catch (IOException e) {
                throw new TTransportException(e);
            }
        }

        public void write(byte[] buf, int off, int len) {
            out.write(buf, off, len);
        }
    }
}
