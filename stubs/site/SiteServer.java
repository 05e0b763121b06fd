/*
 * Stand-in for the recipe site the app names (www.povarenok.ru, <login>.povarenok.ru), for runs and
 * tests on this machine. Pages are computed in the shape hram.recipe.api.Auth and FavoriteRecipes
 * read, from the recipes the app bundles (its src/main/assets/db/*.zip, read once when the class loads)
 * and from the site-only recipes below; routing is by Host header (names -> 127.0.0.1 via stubs/hosts).
 * Run: java stubs/site/SiteServer.java [port]  (default 80; images: stubs/site/images or -Dsite.images;
 * recipes: src/main/assets/db or -Dsite.recipes)
 * The same pages are served with TLS on port 443; the sign-in is taken only there. Its key and self-signed
 * certificate are kept in the trust store this JVM is given (-Djavax.net.ssl.trustStore, its password
 * -Djavax.net.ssl.trustStorePassword; default target/site-stand-in.p12), made with keytool when missing.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.ZipInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer {
    static final String SITE = "http://www.povarenok.ru", IMG = SITE + "/images/recipes/";
    static final Charset CP1251 = Charset.forName("windows-1251");

    record User(String password, int uid, int[] favourites) {}
    record Rec(int id, String name, String info, boolean sbs, int[] courses, String ingredients) {}

    static final Map<String, User> USERS = Map.of(
        "ivan", new User("secret1", 1001, new int[] {1, 2, 3, 9001, 9002, 9003, 9004, 9005, 9006, 9007, 9008, 9009, 9010}),
        "olga", new User("secret2", 1002, new int[] {2, 9005}));

    static final Map<Integer, String> COURSES = new HashMap<>();
    // ids and names as in the app's res/raw/courses.json and ingridients.json (1..40)
    static final String[] INGREDIENTS = ("-|Картофель|Морковь|Лук репчатый|Яйцо куриное|Мука пшеничная|Сахар|Соль|"
        + "Молоко|Сливочное масло|Растительное масло|Курица|Говядина|Свинина|Рис|Гречка|Капуста белокочанная|Свекла|"
        + "Помидоры|Огурцы|Сметана|Творог|Сыр твердый|Чеснок|Перец черный молотый|Майонез|Яблоки|Зелень укропа|"
        + "Петрушка|Лавровый лист|Томатная паста|Кефир|Разрыхлитель|Ванильный сахар|Грибы шампиньоны|Колбаса вареная|"
        + "Горошек зеленый консервированный|Перец болгарский|Лимон|Мед|Вода").split("\\|");
    static final Map<Integer, Rec> RECIPES = new LinkedHashMap<>();

    static {
        String[] c = ("1|Салаты|2|Супы|3|Вторые блюда|4|Выпечка|101|Овощные салаты|102|Мясные салаты|201|Борщи|"
            + "202|Куриные супы|301|Из мяса|302|Из птицы|303|Гарниры|401|Пироги|402|Блины|5|Десерты|6|Напитки").split("\\|");
        for (int i = 0; i < c.length; i += 2) COURSES.put(Integer.valueOf(c[i]), c[i + 1]);
        // site-only recipes (the app's own are read from its archives);
        // ingredients: "<ingredient id>:<amount>|..."
        rec(9001, "Сырники", "Пышные сырники из творога.", true, "21:500 г|4:2 шт|5:100 г|6:2-3 ст. л.", 5);
        rec(9002, "Плов с говядиной", "Рассыпчатый плов в казане.", true, "12:600 г|14:400 г|2:3 шт|3:2 шт|23:1 головка|10:100 мл", 301, 303);
        rec(9003, "Куриный суп с рисом", "Легкий суп на курином бульоне.", false, "11:500 г|1:3 шт|2:1 шт|14:50 г|27:1 пучок|29:2 шт", 202);
        rec(9004, "Шарлотка", "Яблочный пирог за сорок минут.", true, "26:5 шт|4:4 шт|6:200 г|5:200 г|32:1 ч. л.", 401, 5);
        rec(9005, "Греческий салат", "Овощи с сыром и маслом.", false, "18:3 шт|19:2 шт|37:1 шт|22:150 г|10:3 ст. л.", 101);
        rec(9006, "Гречка с грибами", "Гречка с шампиньонами и луком.", false, "15:300 г|34:300 г|3:1 шт|9:30 г", 303);
        rec(9007, "Домашний лимонад", "Лимонад с медом.", false, "38:2 шт|39:3 ст. л.|40:1 л", 6);
        rec(9008, "Курица в сметане", "Нежная курица, тушенная в сметане.", true, "11:1 кг|20:300 г|23:3 зубчика|24:по вкусу", 302);
        rec(9009, "Пирог с капустой", "Пирог на кефирном тесте.", true, "16:500 г|5:400 г|31:250 мл|4:2 шт|9:100 г", 401);
        rec(9010, "Салат из капусты", "Витаминный салат.", false, "16:400 г|2:1 шт|26:1 шт|10:2 ст. л.", 101);
        try {
            loadRecipes(find("site.recipes", "src/main/assets/db"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void rec(int id, String name, String info, boolean sbs, String ingr, int... courses) {
        RECIPES.put(id, new Rec(id, name, info, sbs, courses, ingr));
    }

    private final HttpServer server, tls;
    private final ExecutorService pool;
    private final Path images;

    private SiteServer(HttpServer server, HttpServer tls, ExecutorService pool) {
        this.server = server; this.tls = tls; this.pool = pool; this.images = find("site.images", "stubs/site/images");
    }

    /** Starts on 127.0.0.1:port (0 = any free port, see {@link #port()}) and, with TLS, on 127.0.0.1:443. */
    public static SiteServer start(int port) throws IOException {
        SSLContext context = tlsContext();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        HttpsServer t;
        try {
            t = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        } catch (IOException e) {
            s.stop(0);
            throw e;
        }
        t.setHttpsConfigurator(new HttpsConfigurator(context));
        ExecutorService pool = Executors.newFixedThreadPool(4);
        SiteServer site = new SiteServer(s, t, pool);
        for (HttpServer h : List.of(s, t)) {
            h.createContext("/", site::handle);
            h.setExecutor(pool);
            h.start();
        }
        return site;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        pool.shutdownNow();
    }

    private static SSLContext tlsContext;

    /** The server side of TLS, from the trust store's key, which keytool makes when it is missing; made once. */
    static synchronized SSLContext tlsContext() throws IOException {
        if (tlsContext != null) return tlsContext;
        Path store = Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/site-stand-in.p12"));
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "stand-in");
        try {
            if (!Files.exists(store)) {
                Files.createDirectories(store.toAbsolutePath().getParent());
                Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", password,
                    "-alias", "site", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=www.povarenok.ru",
                    "-ext", "SAN=dns:www.povarenok.ru,dns:povarenok.ru").inheritIO().start();
                if (p.waitFor() != 0) throw new IOException("keytool failed for " + store);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return tlsContext = context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        SiteServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("SiteServer listening on 127.0.0.1:" + s.port() + ", images from " + s.images + ", "
            + RECIPES.size() + " recipes");
        Thread.currentThread().join();
    }

    /** The folder given by the property, else dir under the working folder or the project's. */
    static Path find(String property, String dir) {
        List<Path> tries = new ArrayList<>();
        String prop = System.getProperty(property);
        if (prop != null) tries.add(Paths.get(prop));
        tries.add(Paths.get(dir));
        try { // as a test class: <basedir>/target/test-classes
            Path cls = Paths.get(SiteServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            tries.add(cls.resolve("../..").resolve(dir).normalize());
        } catch (Exception ignored) { }
        for (Path p : tries) if (Files.isDirectory(p)) return p.toAbsolutePath();
        return tries.get(0);
    }

    /** Adds each recipe of the app's archives: zips of JSON arrays of ID, Name, Info, Course, SbS, Ingredients. */
    static void loadRecipes(Path dir) throws IOException {
        try (DirectoryStream<Path> zips = Files.newDirectoryStream(dir, "*.zip")) {
            for (Path zip : zips) {
                try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
                    while (in.getNextEntry() != null) {
                        for (Object o : (List<?>) new Json(new String(in.readAllBytes(), StandardCharsets.UTF_8)).value()) {
                            Map<?, ?> r = (Map<?, ?>) o;
                            StringJoiner ingr = new StringJoiner("|"); // "- 18:две шт." -> "18:две шт."
                            for (Object line : (List<?>) r.get("Ingredients")) ingr.add(((String) line).replaceFirst("^-\\s*", ""));
                            rec(Integer.parseInt((String) r.get("ID")), (String) r.get("Name"), (String) r.get("Info"),
                                "true".equals(r.get("SbS")), ingr.toString(),
                                Arrays.stream(((String) r.get("Course")).split(",")).mapToInt(Integer::parseInt).toArray());
                        }
                    }
                }
            }
        }
    }

    /** Just enough JSON for the archives: objects as maps, arrays as lists, strings and other values as strings. */
    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object value() {
            char c = skip();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                for (i++; skip() != '}'; ) {
                    String key = string();
                    skip();
                    i++; // ':'
                    m.put(key, value());
                    if (skip() == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                for (i++; skip() != ']'; ) {
                    l.add(value());
                    if (skip() == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') return string();
            int b = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            return s.substring(b, i);
        }

        char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }

        String string() {
            StringBuilder b = new StringBuilder();
            for (i++; s.charAt(i) != '"'; i++) {
                char c = s.charAt(i);
                if (c == '\\') {
                    c = s.charAt(++i);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                b.append(c);
            }
            i++;
            return b.toString();
        }
    }

    static final Pattern BOOK = Pattern.compile("/book/(?:~(\\d{1,6})/?)?");
    static final Pattern SHOW = Pattern.compile("/recipes/show/(\\d{1,6})/?");
    static final Pattern IMAGE = Pattern.compile("/images/recipes/(?:(\\d{1,6})(_s)?|sbs)\\.png");

    void handle(HttpExchange ex) throws IOException {
        try {
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("localhost")
                .toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + UUID.randomUUID().toString().replace("-", "") + "; path=/");
            if (Set.of("www.povarenok.ru", "povarenok.ru", "localhost", "127.0.0.1").contains(host)) {
                www(ex, path);
            } else if (host.endsWith(".povarenok.ru") && USERS.containsKey(host.substring(0, host.length() - 13))) {
                user(ex, host.substring(0, host.length() - 13), path);
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, page("500", "500"));
        } finally {
            ex.close();
        }
    }

    void www(HttpExchange ex, String path) throws IOException {
        Matcher m;
        Path p;
        if (path.equals("/")) {
            send(ex, 200, page("Поваренок.ру", "<h1>Поваренок.ру</h1>"));
        } else if (path.equals("/login/submit/") && ex.getRequestMethod().equals("POST") && ex instanceof HttpsExchange) {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String login = form.getOrDefault("login", "");
            User u = USERS.get(login);
            if (u != null && u.password().equals(form.get("password"))) {
                ex.getResponseHeaders().add("Set-Cookie", "uid=" + u.uid() + "; path=/; domain=" + login + ".povarenok.ru");
                send(ex, 200, page("Вход", "<p>Вы вошли как <b>" + login + "</b></p>"));
            } else {
                send(ex, 200, page("Вход", "<p>Неверный логин или пароль</p>"));
            }
        } else if ((m = SHOW.matcher(path)).matches() && RECIPES.containsKey(Integer.valueOf(m.group(1)))) {
            send(ex, 200, recipePage(RECIPES.get(Integer.valueOf(m.group(1)))));
        } else if ((m = IMAGE.matcher(path)).matches() && (m.group(1) == null || RECIPES.containsKey(Integer.valueOf(m.group(1))))
                && Files.isRegularFile(p = images.resolve(m.group(1) == null ? "sbs.png" : m.group(2) == null ? "recipe.png" : "recipe_s.png"))) {
            byte[] b = Files.readAllBytes(p); // one placeholder for all: <id>.png, <id>_s.png
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        } else {
            notFound(ex);
        }
    }

    void user(HttpExchange ex, String login, String path) throws IOException {
        Matcher m = BOOK.matcher(path);
        if (m.matches() && !"0".equals(m.group(1))) {
            int n = m.group(1) == null ? 1 : Integer.parseInt(m.group(1));
            int[] fav = USERS.get(login).favourites();
            int pages = (fav.length + 9) / 10;
            StringBuilder sb = new StringBuilder("<h2>Книга рецептов пользователя " + login + "</h2>\n");
            for (int i = (n - 1) * 10; i < Math.min(fav.length, n * 10L); i++) sb.append(bookEntry(RECIPES.get(fav[i])));
            sb.append("<div id=\"pag\"></div>\n<script type=\"text/javascript\">new Paginator( ")
                .append(n).append(", ").append(pages).append(", 10, 2, 'pag' );</script>\n");
            send(ex, 200, page("Книга рецептов — " + login, sb.toString()));
        } else {
            notFound(ex);
        }
    }

    static String url(Rec r) { return SITE + "/recipes/show/" + r.id() + "/"; }

    static String courseLinks(Rec r) {
        StringJoiner j = new StringJoiner(", ");
        for (int c : r.courses()) j.add("<nobr><a href=\"" + SITE + "/recipes/category/" + c + "\">" + COURSES.get(c) + "</a></nobr>");
        return j.toString();
    }

    static String bookEntry(Rec r) {
        return "<table class=\"uno_recipie\" width=\"100%\"><tr><td>\n"
            + "<h1><a href=\"" + url(r) + "\">" + r.name() + "</a>"
            + (r.sbs() ? " <img src=\"" + IMG + "sbs.png\" alt=\"Пошаговый рецепт\">" : "") + "</h1>\n"
            + "<table><tr><td><a calss=\"recp_tip_link\" href=\"" + url(r) + "\"><img class=\"conima\" src=\""
            + IMG + r.id() + "_s.png\"></a></td>\n"
            + "<td width=\"100%\">" + r.info() + "<br>Категория: " + courseLinks(r) + "</td></tr></table>\n"
            + "</td></tr></table>\n";
    }

    static String recipePage(Rec r) {
        StringBuilder sb = new StringBuilder("<div id=\"print_body\">\n<h1>" + r.name() + "</h1>\n<img class=\"conima\" src=\""
            + IMG + r.id() + ".png\" alt=\"" + r.name() + "\">\n<p>" + r.info() + "</p>\n<p>Категория: "
            + courseLinks(r) + "</p>\n<h2>Ингредиенты</h2>\n<ul>\n");
        for (String line : r.ingredients().split("\\|")) {
            String[] p = line.split(":", 2);
            sb.append("<li class=\"cat\"><a href=\"").append(SITE).append("/recipes/ingredient/").append(p[0]).append("\">")
                .append(INGREDIENTS[Integer.parseInt(p[0])]).append("</a> - ").append(p[1]).append("</li>\n");
        }
        return page(r.name(), sb.append("</ul>\n</div>\n").toString());
    }

    static String page(String title, String body) {
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1251\">"
            + "<title>" + title + "</title></head><body>\n" + body + "</body></html>\n";
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, page("404", "<h1>Страница не найдена</h1>"));
    }

    static void send(HttpExchange ex, int code, String html) throws IOException {
        byte[] b = html.getBytes(CP1251);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=windows-1251");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }
}
