// Stands in for the Skype desktop client's API on the D-Bus session bus (com.Skype.API): plays calls from WAV files.
package skypestub;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.freedesktop.dbus.connections.AbstractConnection;
import org.freedesktop.dbus.connections.impl.DBusConnection;
import org.freedesktop.dbus.connections.impl.DBusConnectionBuilder;

/**
 * Usage: SkypeStub [--me ID FULLNAME] [--call ID FULLNAME SPEAKER.wav MIC.wav DELAY LENGTH]...
 * [--chat DELAY FROM ADDED,... MEMBER,...]... (times in seconds, WAVs 16 kHz mono 16-bit).
 */
public class SkypeStub implements SkypeApi {
    private static final String VERSION = "2.2.0.35";
    private static final List<String> ACTIVE = Arrays.asList("ROUTING", "RINGING", "INPROGRESS");
    private static final Pattern PORT = Pattern.compile("PORT=\"(\\d+)\"");

    private final Map<String, Map<String, String>> objects = new LinkedHashMap<>();
    private final Map<String, File[]> audio = new ConcurrentHashMap<>();
    private final ExecutorService notifier = Executors.newSingleThreadExecutor();
    private final List<Thread> scripts = new ArrayList<>();
    private DBusConnection bus;
    private String me = "echo123";
    private String client;
    private int lastId = 100;

    public SkypeStub(String... args) {
        for (int i = 0; i < args.length; i++) {
            final String[] a = Arrays.copyOfRange(args, i, args.length);
            if (a[0].equals("--me")) {
                me = a[1];
                user(me).put("FULLNAME", a[2]);
                i += 2;
            } else if (a[0].equals("--call")) {
                user(a[1]).put("FULLNAME", a[2]);
                scripts.add(new Thread(() -> playCall(a[1], a[2], new File(a[3]), new File(a[4]),
                        seconds(a[5]), seconds(a[6]))));
                i += 6;
            } else if (a[0].equals("--chat")) {
                scripts.add(new Thread(() -> postChat(seconds(a[1]), a[2], a[3].split(","), a[4].split(","))));
                i += 4;
            } else {
                throw new IllegalArgumentException("Unknown option " + a[0]);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        new SkypeStub(args).start();
        Thread.currentThread().join();
    }

    public void start() throws Exception {
        bus = DBusConnectionBuilder.forSessionBus().build();
        bus.exportObject(getObjectPath(), this);
        bus.requestBusName("com.Skype.API");
        System.out.println("Skype stand-in owns com.Skype.API as " + me);
        for (Thread script : scripts) {
            script.start();
        }
    }

    @Override
    public String getObjectPath() {
        return "/com/Skype";
    }

    @Override
    public String Invoke(String command) {
        String prefix = command.startsWith("#") ? command.substring(0, command.indexOf(' ') + 1) : "";
        String reply;
        synchronized (this) {
            reply = answer(command.substring(prefix.length()));
        }
        return prefix + reply;
    }

    private String answer(String command) {
        String[] w = command.trim().split(" ", 4);
        String cmd = w.length > 1 ? w[0] + " " + w[1] : w[0];
        if (w[0].equals("NAME")) {
            client = AbstractConnection.getCallInfo().getSource();
            // Every NAME is answered OK at once, with no prompt; the real Skype client first asks
            // its user to let the application use Skype.
            return "OK";
        } else if (w[0].equals("PROTOCOL")) {
            return "PROTOCOL " + Math.min(Integer.parseInt(w[1]), 8);
        } else if (cmd.equals("GET SKYPEVERSION")) {
            return "SKYPEVERSION " + VERSION;
        } else if (cmd.equals("GET CURRENTUSERHANDLE")) {
            return "CURRENTUSERHANDLE " + me;
        } else if (cmd.equals("SEARCH ACTIVECALLS")) {
            return "CALLS " + find("CALL", "STATUS", ACTIVE);
        } else if (cmd.equals("SEARCH CALLS")) {
            return "CALLS " + find("CALL", "PARTNER_HANDLE", w.length > 2 ? Arrays.asList(w[2]) : null);
        } else if (cmd.equals("SEARCH MISSEDMESSAGES")) {
            return "CHATMESSAGES " + find("CHATMESSAGE", "STATUS", Arrays.asList("RECEIVED"));
        } else if (cmd.equals("SET CHATMESSAGE") && w.length == 4 && w[3].equals("SEEN")
                && objects.containsKey("CHATMESSAGE " + w[2])) {
            objects.get("CHATMESSAGE " + w[2]).put("STATUS", "READ");
            return "CHATMESSAGE " + w[2] + " STATUS READ";
        } else if (w[0].equals("GET") && w.length == 4) {
            Map<String, String> object = w[1].equals("USER") ? user(w[2]) : objects.get(w[1] + " " + w[2]);
            if (object == null || !object.containsKey(w[3])) {
                return "ERROR 7 GET: invalid WHAT";
            }
            return w[1] + " " + w[2] + " " + w[3] + " " + object.get(w[3]);
        } else if (cmd.equals("ALTER CALL") && w.length == 4 && objects.containsKey("CALL " + w[2])) {
            return alterCall(w[2], w[3].split(" ", 2), command);
        } else if (cmd.equals("CHAT CREATE")) {
            String name = chat(me, command.trim().substring(12).split(", "));
            return "CHAT " + name + " STATUS " + objects.get("CHAT " + name).get("STATUS");
        } else if (w[0].equals("CHATMESSAGE") && w.length > 2 && objects.containsKey("CHAT " + w[1])) {
            String text = command.substring(command.indexOf(w[1]) + w[1].length() + 1);
            String id = create("CHATMESSAGE", "CHATNAME", w[1], "FROM_HANDLE", me, "FROM_DISPNAME",
                    user(me).get("FULLNAME"), "BODY", text, "TYPE", "SAID", "USERS", "", "STATUS", "SENT");
            System.out.println("Chat message to " + objects.get("CHAT " + w[1]).get("MEMBERS") + ": " + text);
            notifyClient("CHATMESSAGE " + id + " STATUS SENT");
            return "CHATMESSAGE " + id + " STATUS SENDING";
        }
        System.out.println("Unknown command: " + command);
        return "ERROR 2 Unknown command";
    }

    private String alterCall(String id, String[] action, String command) {
        String stream = action[0].replace("SET_", "");
        // Only the stream actions SET_INPUT, SET_OUTPUT and SET_CAPTURE_MIC are accepted here.
        // Other ALTER CALL actions that the real client carries out, such as ANSWER, get error 71
        // and change nothing.
        if (!Arrays.asList("INPUT", "OUTPUT", "CAPTURE_MIC").contains(stream)) {
            return "ERROR 71 ALTER CALL: Invalid action";
        }
        String value = action.length > 1 ? action[1].trim() : "";
        objects.get("CALL " + id).put(stream, value);
        Matcher port = PORT.matcher(value);
        if (port.find() && !stream.equals("INPUT")) {
            File wav = audio.get(id)[stream.equals("OUTPUT") ? 0 : 1];
            int number = Integer.parseInt(port.group(1));
            new Thread(() -> streamAudio(id, wav, number), "stream-" + id + "-" + number).start();
        }
        return command;
    }

    private String find(String type, String property, List<String> values) {
        StringBuilder ids = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> e : objects.entrySet()) {
            if (e.getKey().startsWith(type + " ") && (values == null || values.contains(e.getValue().get(property)))) {
                ids.append(ids.length() > 0 ? ", " : "").append(e.getKey().substring(type.length() + 1));
            }
        }
        return ids.toString();
    }

    private synchronized Map<String, String> user(String id) {
        Map<String, String> user = objects.computeIfAbsent("USER " + id, k -> new LinkedHashMap<>());
        user.putIfAbsent("HANDLE", id);
        user.putIfAbsent("FULLNAME", "");
        return user;
    }

    private synchronized String chat(String owner, String[] others) {
        String partner = owner.equals(me) ? others[0] : me;
        String name = "#" + owner + "/$" + partner + ";" + Long.toHexString(System.nanoTime());
        List<String> members = new ArrayList<>(Arrays.asList(others));
        members.add(0, me);
        Map<String, String> chat = new LinkedHashMap<>();
        chat.put("NAME", name);
        chat.put("MEMBERS", String.join(" ", members));
        chat.put("STATUS", members.size() > 2 ? "MULTI_SUBSCRIBED" : "DIALOG");
        objects.put("CHAT " + name, chat);
        return name;
    }

    private synchronized String create(String type, String... properties) {
        String id = String.valueOf(++lastId);
        Map<String, String> object = new LinkedHashMap<>();
        for (int i = 0; i < properties.length; i += 2) {
            object.put(properties[i], properties[i + 1]);
        }
        objects.put(type + " " + id, object);
        return id;
    }

    private synchronized String status(String callId) {
        return objects.get("CALL " + callId).get("STATUS");
    }

    private void setStatus(String callId, String status) {
        synchronized (this) {
            objects.get("CALL " + callId).put("STATUS", status);
        }
        System.out.println("Call " + callId + " " + status);
        notifyClient("CALL " + callId + " STATUS " + status);
    }

    private void notifyClient(String message) {
        notifier.execute(() -> {
            try {
                if (client != null) {
                    bus.getRemoteObject(client, "/com/Skype/Client", SkypeClient.class).Notify(message);
                }
            } catch (Exception e) {
                System.out.println("Can't notify " + client + ": " + e);
            }
        });
    }

    private void playCall(String partner, String fullName, File speaker, File mic, long delay, long length) {
        try {
            Thread.sleep(delay);
            String id = create("CALL", "PARTNER_HANDLE", partner, "PARTNER_DISPNAME", fullName, "TYPE",
                    "INCOMING_P2P", "STATUS", "ROUTING", "INPUT", "SOUNDCARD=\"default\"", "OUTPUT",
                    "SOUNDCARD=\"default\"", "CAPTURE_MIC", "", "TIMESTAMP", "" + System.currentTimeMillis() / 1000);
            audio.put(id, new File[] {speaker, mic});
            setStatus(id, "RINGING");
            Thread.sleep(1000);
            synchronized (this) {
                objects.get("CALL " + id).put("STARTED", "" + System.currentTimeMillis());
            }
            // The incoming call moves from RINGING to INPROGRESS after one second even though no
            // client answered it. In the real client an incoming call stays RINGING until it is
            // answered.
            setStatus(id, "INPROGRESS");
            Thread.sleep(length);
            setStatus(id, "FINISHED");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void postChat(long delay, String from, String[] added, String[] members) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            return;
        }
        String name = chat(from, members);
        String id = create("CHATMESSAGE", "CHATNAME", name, "FROM_HANDLE", from, "FROM_DISPNAME",
                user(from).get("FULLNAME"), "BODY", "", "TYPE", "ADDEDMEMBERS", "USERS", String.join(" ", added),
                "STATUS", "RECEIVED");
        System.out.println(from + " added " + String.join(" ", added) + " to chat " + name);
        notifyClient("CHATMESSAGE " + id + " STATUS RECEIVED");
    }

    private void streamAudio(String callId, File wav, int port) {
        try {
            while (!status(callId).equals("INPROGRESS")) {
                if (!ACTIVE.contains(status(callId))) {
                    return;
                }
                Thread.sleep(20);
            }
            long started;
            synchronized (this) {
                started = Long.parseLong(objects.get("CALL " + callId).get("STARTED"));
            }
            try (AudioInputStream in = AudioSystem.getAudioInputStream(wav);
                    Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                AudioFormat format = in.getFormat();
                int bytesPerSecond = (int) format.getSampleRate() * format.getFrameSize();
                long skip = (System.currentTimeMillis() - started) * bytesPerSecond / 1000 / format.getFrameSize();
                in.skip(skip * format.getFrameSize());
                System.out.println("Streaming " + wav + " of call " + callId + " to port " + port);
                write(in, socket.getOutputStream(), bytesPerSecond, callId);
            }
        } catch (Exception e) {
            System.out.println("Stream of call " + callId + " to port " + port + " ended: " + e);
        }
    }

    private void write(InputStream in, OutputStream out, int bytesPerSecond, String callId) throws Exception {
        byte[] chunk = new byte[bytesPerSecond / 50];
        long start = System.nanoTime();
        long sent = 0;
        int read;
        while (status(callId).equals("INPROGRESS") && (read = in.readNBytes(chunk, 0, chunk.length)) > 0) {
            out.write(chunk, 0, read);
            sent += read;
            long ahead = sent * 1000 / bytesPerSecond - (System.nanoTime() - start) / 1000000;
            if (ahead > 0) {
                Thread.sleep(ahead);
            }
        }
    }

    private static long seconds(String value) {
        return (long) (Double.parseDouble(value) * 1000);
    }
}
