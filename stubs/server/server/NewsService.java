/*
 * Stand-in news server (port 20011).
 */
package server;

import com.sellalia.common.protocol.PacketHead;

import java.io.IOException;

public class NewsService implements StandIn.Service {
    static final int PORT = 20011;

    static String latestNoticeTitle() {
        return "";
    }

    @Override
    public void handle(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        QuoteService.sendError(session, head, "不支持的请求");
    }
}
