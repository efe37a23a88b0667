package stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The web store pages of the stub book server (it stands in for the app's server), each a plain
 * HTML page listing what it shows. The user is the one of the token query parameter.
 *
 * <p>Links on the pages come in two forms:
 * <ul>
 * <li>Pages: /web/PAGE?bookId=ID... on the same server; the token of the page is carried on.</li>
 * <li>Actions, which the app's JsWebViewClient intercepts: always /action/NAME?key=value&amp;...
 * with lowercase keys, written relative to the page's server:
 * <pre>
 * /action/collect?bookid=ID              add the book to the shelf
 * /action/read?bookid=ID                 read the book
 * /action/chapters?bookid=ID             open the book's chapter list
 * /action/reward?bookid=ID&amp;amount=N      reward the book N coins
 * /action/flowers?bookid=ID&amp;count=N      send the book N flowers
 * /action/comment?bookid=ID&amp;commentid=CID&amp;replyto=NAME
 *                                        write a comment (commentid and replyto empty for a new
 *                                        one, else the comment answered and its writer)
 * /action/pay?paytype=1&amp;amount=N&amp;data=ORDER
 *                                        recharge N with Alipay (paytype 2: WeChat, with appid,
 *                                        partnerid, prepayid, noncestr, timestamp, package, sign)
 * /action/shelf   /action/read   /action/download
 *                                        no parameters: go to the app's shelf / reading /
 *                                        download place
 * </pre>
 * The server itself answers an action link that is not intercepted with a page naming it.</li>
 * </ul>
 */
class StubPages {
    private static final int[] RECHARGE_AMOUNTS = {6, 30, 98};
    private static final int[] REWARD_AMOUNTS = {10, 50, 100};
    private static final int[] FLOWER_COUNTS = {1, 5};

    private final StubBookServer server;
    private int orderNumber = 1;

    StubPages(StubBookServer server) {
        this.server = server;
    }

    /** The page of the request, or null when there is none. */
    String render(StubBookServer.Req req) {
        String path = req.path;
        if (path.startsWith("/action/")) {
            return action(req);
        }
        StubBookServer.Book book = server.books.get(req.get("bookId"));
        switch (path) {
            case "/web/store/boy":
                return store(req, "boy", "男生书城");
            case "/web/store/girl":
                return store(req, "girl", "女生书城");
            case "/web/category":
                return category(req);
            case "/web/rank/boy":
                return rank(req, "boy", "男生排行榜");
            case "/web/rank/girl":
                return rank(req, "girl", "女生排行榜");
            case "/web/search":
                return search(req);
            case "/web/book/detail":
            case "/web/share/book":
                return book == null ? null : detail(req, book);
            case "/web/book/comment":
                return book == null ? null : comments(req, book);
            case "/web/book/reward":
                return book == null ? null : rewards(req, book);
            case "/web/book/recommend":
                return book == null ? null : recommend(req, book);
            case "/web/recharge":
                return recharge(req);
            case "/web/recharge/result":
                return rechargeResult(req);
            case "/web/recharge/records":
                return rechargeRecords(req);
            case "/web/sign":
                return sign(req, false);
            case "/web/sign/result":
                return sign(req, true);
            case "/web/account":
                return account(req);
            case "/web/share":
                return page("书城阅读", "<p>书城阅读：随时随地看小说。</p>" + link(req, "/web/store/boy", "去书城"));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------------------------- pages

    private String store(StubBookServer.Req req, String channel, String title) {
        StringBuilder body = new StringBuilder("<ul>");
        for (StubBookServer.Book book : server.books.values()) {
            if (book.channel.equals(channel)) {
                body.append(bookItem(req, book));
            }
        }
        body.append("</ul><p>").append(link(req, "/web/rank/" + channel, "排行榜")).append(" ")
                .append(link(req, "/web/category", "分类")).append("</p>");
        return page(title, body.toString());
    }

    private String category(StubBookServer.Req req) {
        Map<String, List<StubBookServer.Book>> byCategory = new TreeMap<>();
        for (StubBookServer.Book book : server.books.values()) {
            if (!byCategory.containsKey(book.category)) {
                byCategory.put(book.category, new ArrayList<StubBookServer.Book>());
            }
            byCategory.get(book.category).add(book);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, List<StubBookServer.Book>> entry : byCategory.entrySet()) {
            body.append("<h2>").append(esc(entry.getKey())).append("</h2><ul>");
            for (StubBookServer.Book book : entry.getValue()) {
                body.append(bookItem(req, book));
            }
            body.append("</ul>");
        }
        return page("分类", body.toString());
    }

    private String rank(StubBookServer.Req req, String channel, String title) {
        List<StubBookServer.Book> ranked = new ArrayList<>();
        for (StubBookServer.Book book : server.books.values()) {
            if (book.channel.equals(channel)) {
                ranked.add(book);
            }
        }
        Collections.sort(ranked, new Comparator<StubBookServer.Book>() {
            @Override
            public int compare(StubBookServer.Book a, StubBookServer.Book b) {
                return server.score(b) - server.score(a);
            }
        });
        StringBuilder body = new StringBuilder("<ol>");
        for (StubBookServer.Book book : ranked) {
            body.append("<li>").append(link(req, "/web/book/detail?bookId=" + book.bookId, book.bookName))
                    .append(" ").append(esc(book.bookAuthor)).append("，热度 ").append(server.score(book)).append("</li>");
        }
        return page(title, body.append("</ol>").toString());
    }

    private String search(StubBookServer.Req req) {
        String keyword = req.get("keyword");
        List<StubBookServer.Book> found = server.find(keyword);
        StringBuilder body = new StringBuilder("<p>“").append(esc(keyword)).append("”的搜索结果：")
                .append(found.size()).append(" 本</p><ul>");
        for (StubBookServer.Book book : found) {
            body.append(bookItem(req, book));
        }
        return page("搜索", body.append("</ul>").toString());
    }

    private String detail(StubBookServer.Req req, StubBookServer.Book book) {
        String id = book.bookId;
        StringBuilder body = new StringBuilder();
        body.append("<img src=\"/cover/").append(id).append(".jpg\" alt=\"封面\">")
                .append("<p>作者：").append(esc(book.bookAuthor)).append("</p>")
                .append("<p>").append(esc(book.bookDescription)).append("</p>")
                .append("<p>").append(book.isFinished == 1 ? "已完结" : "连载中").append("，共 ").append(book.titles.size())
                .append(" 章，前 ").append(Math.min(book.maxFreeChapter, book.titles.size())).append(" 章免费")
                .append(book.chapterPrice > 0 ? "，之后每章 " + book.chapterPrice + " 阅读币" : "").append("</p>")
                .append("<p>").append(shelfState(req, book)).append(" ")
                .append(action("read?bookid=" + id, "阅读")).append(" ")
                .append(action("chapters?bookid=" + id, "目录")).append("</p>");
        if (book.isReward == 1) {
            body.append("<p>打赏：");
            for (int amount : REWARD_AMOUNTS) {
                body.append(action("reward?bookid=" + id + "&amount=" + amount, amount + " 阅读币")).append(" ");
            }
            body.append("</p>");
        }
        body.append("<p>送花：");
        for (int count : FLOWER_COUNTS) {
            body.append(action("flowers?bookid=" + id + "&count=" + count, count + " 朵")).append(" ");
        }
        body.append("</p><p>").append(action("comment?bookid=" + id + "&commentid=&replyto=", "写评论")).append(" ")
                .append(link(req, "/web/book/comment?bookId=" + id, "评论（" + book.comments.size() + "）")).append(" ")
                .append(link(req, "/web/book/reward?bookId=" + id, "打赏榜")).append("</p>");
        return page(book.bookName, body.toString());
    }

    private String comments(StubBookServer.Req req, StubBookServer.Book book) {
        StringBuilder body = new StringBuilder("<ul>");
        for (StubBookServer.Comment comment : book.comments) {
            body.append("<li>").append(esc(comment.nickName));
            if (!comment.replyTo.isEmpty()) {
                body.append(" 回复 ").append(esc(comment.replyTo));
            }
            body.append("：").append(esc(comment.content)).append(" ")
                    .append(action("comment?bookid=" + book.bookId + "&commentid=" + comment.id
                            + "&replyto=" + enc(comment.nickName), "回复")).append("</li>");
        }
        if (book.comments.isEmpty()) {
            body.append("<li>还没有评论</li>");
        }
        body.append("</ul><p>").append(action("comment?bookid=" + book.bookId + "&commentid=&replyto=", "写评论"))
                .append("</p>");
        return page("《" + book.bookName + "》的评论", body.toString());
    }

    private String rewards(StubBookServer.Req req, StubBookServer.Book book) {
        StringBuilder body = new StringBuilder("<p>已获打赏 ").append(book.rewards).append(" 阅读币，鲜花 ")
                .append(book.flowers).append(" 朵</p><p>");
        if (book.isReward == 1) {
            for (int amount : REWARD_AMOUNTS) {
                body.append(action("reward?bookid=" + book.bookId + "&amount=" + amount, "打赏 " + amount)).append(" ");
            }
        }
        for (int count : FLOWER_COUNTS) {
            body.append(action("flowers?bookid=" + book.bookId + "&count=" + count, "送花 " + count)).append(" ");
        }
        return page("《" + book.bookName + "》打赏榜", body.append("</p>").toString());
    }

    private String recommend(StubBookServer.Req req, StubBookServer.Book read) {
        StringBuilder body = new StringBuilder("<p>读完了《").append(esc(read.bookName)).append("》，再看看这些：</p><ul>");
        for (StubBookServer.Book book : server.books.values()) {
            if (!book.bookId.equals(read.bookId)) {
                body.append(bookItem(req, book));
            }
        }
        body.append("</ul>").append(tabActions());
        return page("推荐", body.toString());
    }

    private String recharge(StubBookServer.Req req) {
        if (req.user == null) {
            return page("充值", "<p>请先登录</p>");
        }
        StringBuilder body = new StringBuilder("<p>余额：").append(req.user.balance).append(" 阅读币</p><ul>");
        for (int amount : RECHARGE_AMOUNTS) {
            String order = "stub-" + req.user.userId + "-" + amount + "-" + (orderNumber++);
            body.append("<li>").append(amount).append(" 元 = ").append(amount * 100).append(" 阅读币 ")
                    .append(action("pay?paytype=1&amount=" + amount + "&data=" + enc(order), "支付宝")).append(" ")
                    .append(action("pay?paytype=2&amount=" + amount + "&appid=stub-app&partnerid=stub-partner&prepayid="
                            + enc(order) + "&noncestr=" + order.hashCode() + "&timestamp=" + System.currentTimeMillis() / 1000
                            + "&package=" + enc("Sign=WXPay") + "&sign=" + enc(Integer.toHexString((order + amount).hashCode())),
                            "微信")).append("</li>");
        }
        body.append("</ul><p>").append(link(req, "/web/recharge/records", "充值记录")).append("</p>");
        return page("充值", body.toString());
    }

    private String rechargeResult(StubBookServer.Req req) {
        String result = "1".equals(req.get("status")) ? "支付已提交" : "支付未完成";
        String balance = req.user == null ? "" : "<p>当前余额：" + req.user.balance + " 阅读币</p>";
        return page("充值结果", "<p>" + result + "</p>" + balance + tabActions());
    }

    private String rechargeRecords(StubBookServer.Req req) {
        if (req.user == null) {
            return page("充值记录", "<p>请先登录</p>");
        }
        StringBuilder body = new StringBuilder("<ul>");
        for (String record : req.user.recharges) {
            body.append("<li>").append(esc(record)).append("</li>");
        }
        if (req.user.recharges.isEmpty()) {
            body.append("<li>还没有充值记录</li>");
        }
        return page("充值记录", body.append("</ul>").toString());
    }

    private String sign(StubBookServer.Req req, boolean signNow) {
        if (req.user == null) {
            return page("签到", "<p>请先登录</p>");
        }
        if (signNow) {
            boolean signed = server.signToday(req.user);
            return page("签到", "<p>" + (signed ? "签到成功" : "今天已经签到过了") + "</p>" + tabActions());
        }
        boolean signed = server.today().equals(req.user.signedDay);
        return page("签到", "<p>" + (signed ? "今天已签到" : "今天还没有签到") + "</p><p>"
                + (signed ? "" : link(req, "/web/sign/result", "签到")) + " " + link(req, "/web/recharge", "充值") + "</p>");
    }

    private String account(StubBookServer.Req req) {
        if (req.user == null) {
            return page("账号", "<p>请先登录</p>");
        }
        StubBookServer.User user = req.user;
        return page("账号", "<ul><li>用户ID：" + user.userId + "</li><li>用户名：" + esc(user.userName)
                + "</li><li>昵称：" + esc(user.nickName) + "</li><li>手机号：" + esc(user.mobile == null ? "未绑定" : user.mobile)
                + "</li><li>余额：" + user.balance + " 阅读币</li><li>"
                + (user.deviceOnly == 1 ? "游客账号：只在本设备上可用" : "正式账号") + "</li></ul><p>"
                + link(req, "/web/recharge/records", "充值记录") + "</p>");
    }

    private String action(StubBookServer.Req req) {
        StringBuilder body = new StringBuilder("<p>这个链接由应用处理：").append(esc(req.path.substring(8))).append("</p><ul>");
        for (Map.Entry<String, String> entry : new TreeMap<>(req.params).entrySet()) {
            body.append("<li>").append(esc(entry.getKey())).append(" = ").append(esc(entry.getValue())).append("</li>");
        }
        return page("应用操作", body.append("</ul>").toString());
    }

    // -------------------------------------------------------------------------------- helpers

    private String bookItem(StubBookServer.Req req, StubBookServer.Book book) {
        return "<li>" + link(req, "/web/book/detail?bookId=" + book.bookId, book.bookName) + " "
                + esc(book.bookAuthor) + " " + shelfState(req, book) + " "
                + action("read?bookid=" + book.bookId, "阅读") + "</li>";
    }

    private String shelfState(StubBookServer.Req req, StubBookServer.Book book) {
        if (req.user != null && req.user.shelf.contains(book.bookId)) {
            return "已在书架";
        }
        return action("collect?bookid=" + book.bookId, "加入书架");
    }

    private static String tabActions() {
        return "<p>" + action("shelf", "去书架") + " " + action("read", "继续阅读") + " "
                + action("download", "下载") + "</p>";
    }

    private static String action(String nameAndQuery, String text) {
        return "<a href=\"/action/" + esc(nameAndQuery) + "\">" + esc(text) + "</a>";
    }

    /** A link to another page, carrying the token of this one. */
    private static String link(StubBookServer.Req req, String path, String text) {
        String href = path;
        if (!req.token.isEmpty()) {
            href += (path.contains("?") ? "&" : "?") + "token=" + enc(req.token);
        }
        return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
