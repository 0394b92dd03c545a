/*
 * The list requests of the quote server: screener [145,28], notices [145,29], ranking [145,17],
 * board [145,24], code search [145,11] and the watch list [145,53].
 */
package server;

import com.sellalia.common.protocol.PacketHead;

import java.io.IOException;

final class QuoteLists {

    void screener(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        QuoteService.sendError(session, head, "不支持的请求");
    }

    void notices(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        QuoteService.sendError(session, head, "不支持的请求");
    }

    void ranking(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        QuoteService.sendError(session, head, "不支持的请求");
    }

    void board(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        QuoteService.sendError(session, head, "不支持的请求");
    }

    void search(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        QuoteService.sendError(session, head, "不支持的请求");
    }

    void watchList(StandIn.Session session, PacketHead head, byte[] body) throws IOException {
        QuoteService.sendError(session, head, "不支持的请求");
    }
}
