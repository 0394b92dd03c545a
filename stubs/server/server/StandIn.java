/*
 * Stand-in for the servers this app talks to (certify, quotes, news, stock trade, options trade,
 * futures trade), which can't be had here. One small program serves them all on 127.0.0.1 at the
 * ports the app's config assets name, speaking the app's own framing through the project's
 * protocol classes (PacketHead, PacketCodec, Crypto, RecordSet, ResponsePacket). It keeps state
 * and computes each answer from the request. Run it alone with `java ... server.StandIn`, or
 * start it from a test with StandIn.startAll().
 *
 * It runs on a plain JVM: no Android framework call, directly or through project classes.
 */
package server;

import com.sellalia.common.protocol.PacketCodec;
import com.sellalia.common.protocol.PacketHead;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandIn {

    /** One service: answers the packets of one connection. */
    public interface Service {
        /** Called for each packet received; answers through session.send. */
        void handle(Session session, PacketHead head, byte[] body) throws IOException;
    }

    /** The services by port. */
    static final Map<Integer, Service> SERVICES = new LinkedHashMap<>();

    static {
        SERVICES.put(CertifyService.PORT, new CertifyService());
        SERVICES.put(CertifyService.SECOND_PORT, new CertifyService());
        SERVICES.put(QuoteService.PORT, new QuoteService());
        SERVICES.put(NewsService.PORT, new NewsService());
        SERVICES.put(StockTradeService.PORT, new StockTradeService());
        SERVICES.put(OptionsTradeService.PORT, new OptionsTradeService());
        SERVICES.put(20002, new FuturesTradeService());
    }

    private static boolean started;

    public static void main(String[] args) throws Exception {
        startAll();
        System.out.println("stand-in servers on 127.0.0.1: " + SERVICES.keySet());
        Thread.currentThread().join();
    }

    /** Starts every service once; later calls do nothing. */
    public static synchronized void startAll() throws IOException {
        if (started) {
            return;
        }
        started = true;
        for (Map.Entry<Integer, Service> entry : SERVICES.entrySet()) {
            try {
                listen(entry.getKey(), entry.getValue());
            } catch (java.net.BindException e) {
                // another stand-in already serves this port on the machine
                System.err.println("stand-in: port " + entry.getKey() + " in use, left to the one there");
            }
        }
    }

    private static void listen(int port, Service service) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread reader = new Thread(() -> serve(socket, service), "stand-in " + port);
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in accept " + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void serve(Socket socket, Service service) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            Session session = new Session(s.getOutputStream());
            byte[] headBytes = new byte[PacketHead.SIZE];
            while (true) {
                in.readFully(headBytes);
                PacketHead head = new PacketHead();
                if (PacketCodec.checkData(headBytes, PacketHead.SIZE, head) < 0) {
                    return;
                }
                byte[] body = new byte[head.dataLength];
                in.readFully(body);
                service.handle(session, head, body);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** One client connection and what the services keep for it. */
    public static class Session {
        private final OutputStream out;
        /** Per-connection state a service keeps (session key, account logged in ...). */
        public final Map<String, Object> state = new LinkedHashMap<>();

        Session(OutputStream out) {
            this.out = out;
        }

        /** Sends a head and body; the head's dataLength is set from the body. */
        public synchronized void send(PacketHead head, byte[] body, int length) throws IOException {
            byte[] packet = new byte[PacketHead.SIZE + length];
            System.arraycopy(body, 0, packet, PacketHead.SIZE, length);
            head.dataLength = length;
            head.write(packet, 0);
            out.write(packet);
            out.flush();
        }
    }
}
