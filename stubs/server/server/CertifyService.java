/*
 * Stand-in certify server (ports 20005 and 30005). [144,6] (the device login of QLDataLoad)
 * answers the address directory k36, which QLDataLoad.updateConnectAddr parses and which points at
 * the stand-ins on this machine, and a passport k71 made for the device that asked; the quote
 * server checks that passport at [144,7].
 */
package server;

import com.sellalia.common.protocol.PacketHead;
import com.sellalia.common.protocol.RecordSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CertifyService implements StandIn.Service {

    static final int PORT = 20005;
    static final int SECOND_PORT = 30005;

    /** Passports given out; the quote login accepts these. */
    static final Set<String> PASSPORTS = ConcurrentHashMap.newKeySet();

    @Override
    public void handle(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        if (QuoteService.isHeartbeat(head, body)) {
            return; // not answered, as on the quote server
        }
        if (head.mainType != 144 || head.childType != 6) {
            QuoteService.sendError(session, head, "不支持的请求");
            return;
        }
        RecordSet request = new RecordSet();
        request.load(body, 0, body.length);
        String device = request.getString(47) + "|" + request.getString(21) + "|" + request.getInt(51);
        String passport = passport(device);
        PASSPORTS.add(passport);

        RecordSet reply = new RecordSet();
        reply.putString(36, directory());
        reply.putString(71, passport);
        QuoteService.sendRecordSet(session, head, reply);
    }

    /** The servers by type, as updateConnectAddr reads them: "type=N,addr1=host:port|name,...;...". */
    static String directory() {
        String host = "127.0.0.1";
        return "type=1,addr1=" + host + ":" + QuoteService.PORT + "|本地行情"
                + ";type=2,addr1=" + host + ":20012|本地期权,addr2=" + host + ":20013|本地股票"
                + ";type=3,addr1=" + host + ":" + NewsService.PORT + "|本地资讯"
                + ";type=6,addr1=" + host + ":" + PORT + "|本地认证,addr2=" + host + ":" + SECOND_PORT + "|本地认证";
    }

    /** A passport for the device: hex of a digest of the device's identity and the hour. */
    private static String passport(String device) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((device + "|" + System.currentTimeMillis() / 3600000)
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                text.append(String.format("%02x", hash[i]));
            }
            return text.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
