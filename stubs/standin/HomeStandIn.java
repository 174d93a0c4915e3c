// Stand-in for the portal's news and banner pages, the invoice host's totals and service site, and
// the update host (see StandInServer). Seeded from stubs/data: news.json (the news), invoices.json
// (the invoices issued on each user's behalf), updategs.json (the latest version) and view/ (the site).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class HomeStandIn {
    private static final int[] COLOURS = {0xC0392B, 0x2980B9, 0x27AE60, 0x8E44AD, 0xD35400, 0x16A085};

    /** An invoice: issued on the given day of the month monthsAgo months back (today at the latest). */
    static final class Invoice {
        String id, buyer, item, amount;
        int monthsAgo, day;

        LocalDate date() {
            LocalDate d = YearMonth.now().minusMonths(monthsAgo).atDay(day);
            return d.isAfter(LocalDate.now()) ? LocalDate.now() : d;
        }
    }

    private static JsonArray news;
    private static Map<String, List<Invoice>> invoices;

    public static void install(final StandInServer s) {
        final Gson gson = new Gson();
        news = HomeStandIn.<JsonObject>read("news.json", JsonObject.class).getAsJsonArray("news");
        invoices = read("invoices.json", new TypeToken<HashMap<String, List<Invoice>>>() {}.getType());
        // Banner images are on the media host: it is this server too.
        System.setProperty("guishui.mediaHost", s.baseUrl);
        final byte[] banner1 = png(720, 300, COLOURS[1]), banner2 = png(720, 300, COLOURS[2]);
        // The banner paths end in .jpg, but this stub answers each one with a PNG it draws itself:
        // one flat colour that fades to white down the image, sent as image/png. The app's image
        // loader therefore gets PNG data under a JPEG name.
        s.route("/lb1.jpg", r -> StandInServer.bytes(banner1, "image/png"));
        s.route("/lb22.jpg", r -> StandInServer.bytes(banner2, "image/png"));
        final Map<String, String> images = new HashMap<>();
        for (int i = 0; i < news.size(); i++) {
            String id = news.get(i).getAsJsonObject().get("newsid").getAsString();
            images.put(id, s.store("news-" + id + ".png", png(160, 120, COLOURS[i % COLOURS.length]), "image/png"));
        }

        // The news, newest first, page by page: "true##[{newsid, image, theme, herf, newsdate, c_source}]".
        s.route("/app/NewsManage/allowSec/getNewsList.action", r -> {
            int size = Integer.parseInt(r.param("pageSize"));
            int from = (Integer.parseInt(r.param("curPage")) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + size, news.size()); i++) {
                JsonObject n = news.get(i).getAsJsonObject(), item = new JsonObject();
                String id = n.get("newsid").getAsString();
                item.addProperty("newsid", id);
                item.addProperty("image", images.get(id) + "?_=" + System.currentTimeMillis());
                item.addProperty("theme", n.get("theme").getAsString());
                item.addProperty("herf", s.baseUrl + "app/NewsManage/allow/showTaxNews.action?newsid=" + id);
                item.addProperty("newsdate", n.get("newsdate").getAsString());
                item.addProperty("c_source", n.get("c_source").getAsString());
                page.add(item);
            }
            return StandInServer.text("true##" + page);
        });

        s.route("/app/NewsManage/allow/showTaxNews.action", r -> {
            for (JsonElement e : news) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("newsid").getAsString().equals(r.param("newsid"))) {
                    StringBuilder body = new StringBuilder("<h3>" + n.get("theme").getAsString() + "</h3><p class=\"sub\">"
                            + n.get("newsdate").getAsString() + "　来源：" + n.get("c_source").getAsString() + "</p>"
                            + "<img src=\"" + images.get(r.param("newsid")) + "\">");
                    for (JsonElement p : n.getAsJsonArray("content")) {
                        body.append("<p>").append(p.getAsString()).append("</p>");
                    }
                    return html(n.get("theme").getAsString(), body.toString());
                }
            }
            return null;
        });

        // This month's and this year's totals of the user's invoices: "true##[{type, money, qj}]".
        s.route("/remote/allow/app/fpdk/getMyFptj.action", r -> {
            BigDecimal month = BigDecimal.ZERO, year = BigDecimal.ZERO;
            for (Invoice inv : invoicesOf(r.param("userid"))) {
                if (YearMonth.from(inv.date()).equals(YearMonth.now())) {
                    month = month.add(new BigDecimal(inv.amount));
                }
                if (inv.date().getYear() == LocalDate.now().getYear()) {
                    year = year.add(new BigDecimal(inv.amount));
                }
            }
            JsonArray totals = new JsonArray();
            totals.add(total("month", month, String.format("%tY年%<tm月", LocalDate.now())));
            totals.add(total("year", year, LocalDate.now().getYear() + "年"));
            return StandInServer.text("true##" + totals);
        });

        s.route("/app/apk/updategs.json", r -> StandInServer.json(
                new String(Files.readAllBytes(new File("stubs/data/updategs.json").toPath()), StandardCharsets.UTF_8)));
        // Although the path is an .apk and the reply carries the Android package MIME type, this
        // stub sends only a short UTF-8 text, not a real Android package. Installing this download
        // cannot succeed.
        s.route("/app/apk/UpdateApp.apk", r -> StandInServer.bytes(
                "stand-in update package".getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive"));

        // The service site: its pages and script as stored, the user's invoices and one invoice.
        for (final String page : new String[]{"index.html", "html/list.html", "html/result.html", "js/mall.js"}) {
            s.route("/view/" + page, r -> StandInServer.bytes(Files.readAllBytes(new File("stubs/data/view/" + page).toPath()),
                    page.endsWith(".js") ? "application/javascript; charset=utf-8" : "text/html; charset=utf-8"));
        }
        s.route("/view/html/records.action", r -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Invoice inv : invoicesOf(r.param("userid"))) {
                Map<String, String> row = new HashMap<>();
                row.put("id", inv.id);
                row.put("date", inv.date().toString());
                row.put("buyer", inv.buyer);
                row.put("item", inv.item);
                row.put("amount", inv.amount);
                rows.add(row);
            }
            Collections.sort(rows, (a, b) -> b.get("date").compareTo(a.get("date")));
            return StandInServer.json(gson.toJson(rows));
        });
        s.route("/view/html/invoice.action", r -> {
            for (Map.Entry<String, List<Invoice>> e : invoices.entrySet()) {
                for (Invoice inv : e.getValue()) {
                    if (inv.id.equals(r.param("id"))) {
                        Accounts.User seller = Accounts.byId(e.getKey());
                        String name = seller == null ? "" : seller.userType == 2 ? seller.companyName
                                : seller.empName.isEmpty() ? seller.userName : seller.empName;
                        return html("发票 " + inv.id, "<h3>增值税普通发票（代开）</h3><table>"
                                + "<tr><td>发票号码</td><td>" + inv.id + "</td></tr><tr><td>开票日期</td><td>" + inv.date() + "</td></tr>"
                                + "<tr><td>购买方</td><td>" + inv.buyer + "</td></tr><tr><td>销售方</td><td>" + name + "</td></tr>"
                                + "<tr><td>项目</td><td>" + inv.item + "</td></tr><tr><td>金额</td><td>¥" + inv.amount + "</td></tr></table>");
                    }
                }
            }
            return null;
        });
    }

    private static List<Invoice> invoicesOf(String userId) {
        List<Invoice> list = invoices.get(userId);
        return list == null ? Collections.<Invoice>emptyList() : list;
    }

    private static JsonObject total(String type, BigDecimal money, String period) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("money", money.setScale(2).toPlainString());
        o.addProperty("qj", period);
        return o;
    }

    private static StandInServer.Reply html(String title, String body) {
        return StandInServer.bytes(("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#333}img{width:100%}.sub{color:#888}td{padding:4px 8px}</style>"
                + "</head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static <T> T read(String name, java.lang.reflect.Type type) {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File("stubs/data/" + name).toPath()), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of the colour fading to white from top to bottom. */
    private static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    for (int shift = 16; shift >= 0; shift -= 8) {
                        int c = (rgb >> shift) & 255;
                        raw.write(c + (255 - c) * y / h);
                    }
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(z)) {
                raw.writeTo(out);
            }
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(file);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(head);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
            chunk(d, "IHDR", head.toByteArray());
            chunk(d, "IDAT", z.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return file.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
