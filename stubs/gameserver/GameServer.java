/*
 * Stand-in for the game's server, which is not part of this tree: a plain in-memory server on the
 * JDK's HttpServer that lets the app's code run on this machine. It is not the real service.
 * Nothing is pre-answered: the only accounts are those registered through it.
 *
 *  POST /latte    form field "request" = {"cmd":name,"args":[strings]} (res/values/server.xml); the
 *                 reply is [{"success":bool,"data":...}] shaped as each client parser reads it.
 *  POST /picture  multipart part "file": the signed-in user's picture, served at GET /picture/<iduser>.
 *  GET  /graph/<fbid>/friends?access_token=..  Graph-style {"data":[{"id","name"}]}. There is no social
 *                 graph here: the "friends" are all other registered accounts with a Facebook id, and
 *                 the token is not checked.
 * A request with no known PHPSESSID cookie gets a new one; login and register bind it to the account.
 * Rules: 3 lives, one back every 8 h while below 3. A game of five questions costs a life when it is
 * created (challenger) or accepted (challenged); the life comes back to whoever keeps it: in solitaire
 * 3 or more right answers, in a challenge the one with more right answers (both on a tie), the
 * challenger when the challenge is rejected. A right answer gives 10 xp and 5 points, a win 1 victory
 * and 10 points; the level follows UserUtils' thresholds. A game takes answers for 24 h after it is made.
 * Run alone (port 18080): mvn -q compile exec:java -Dexec.mainClass=gameserver.GameServer -Dexec.classpathScope=test
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sysatia.latteforandroid.utils.UserUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServer {

    static final long HOUR = 3600000L;
    static final String[] CATEGORIES = {"Historia", "Geografía", "Ciencia"};
    /** Question text then its answers, the right one marked with '*'. Question ID: category*100+index, answer ID: question*10+n. */
    static final String[][] QUESTIONS = {{
            "¿En qué año llegó Colón a América?|*1492|1500|1453|1521",
            "¿Quién fue el primer emperador romano?|Julio César|Nerón|*Augusto|Trajano",
            "¿En qué año cayó el muro de Berlín?|1991|*1989|1979|1961",
            "¿Qué civilización construyó Machu Picchu?|Azteca|Maya|Olmeca|*Inca",
            "¿Quién pintó la Capilla Sixtina?|*Miguel Ángel|Leonardo da Vinci|Rafael|Donatello"
    }, {
            "¿Cuál es la capital de Australia?|Sídney|*Canberra|Melbourne|Perth",
            "¿Cuál es el río más largo de Europa?|Danubio|Rin|*Volga|Sena",
            "¿En qué continente está Egipto?|Asia|*África|Europa|Oceanía",
            "¿Cuál es el país más grande de Sudamérica?|Argentina|Perú|Colombia|*Brasil",
            "¿Qué océano baña las costas de Chile?|*Pacífico|Atlántico|Índico|Ártico"
    }, {
            "¿Cuál es el símbolo químico del oro?|*Au|Ag|Or|Go",
            "¿Cuántos huesos tiene el cuerpo humano adulto?|186|*206|226|306",
            "¿Qué planeta es el más cercano al Sol?|Venus|Marte|*Mercurio|Tierra",
            "¿Qué gas absorben las plantas en la fotosíntesis?|Oxígeno|Nitrógeno|Helio|*Dióxido de carbono",
            "¿A qué temperatura hierve el agua al nivel del mar?|90 °C|*100 °C|110 °C|120 °C"
    }};

    static class Acc {
        int id, lives = 3, xp, points, victories;
        long clock; // while lives < 3: when the next life started to come
        String name, email, pass, fbid, pic, country;
    }

    static class Game {
        int id, cat, winner, tie;
        Acc a, b; // challenger and challenged; the same account in solitaire
        int[] qs = new int[5];
        long created = System.currentTimeMillis();
        boolean accepted, rejected, settled;
        Map<Acc, List<int[]>> ans = new HashMap<>(); // {questionID, answerID, right}
        Set<Acc> started = new HashSet<>(), trashed = new HashSet<>();
    }

    static GameServer running;
    final HttpServer http;
    final int port;
    final Random random = new Random();
    final Map<String, Acc> sessions = new HashMap<>();
    final List<Acc> accounts = new ArrayList<>();
    final List<Game> games = new ArrayList<>();
    final Map<Integer, byte[]> pictures = new HashMap<>();
    /** What users sent: feedback texts, question reports, and the temporary passwords lost_password mailed (by email). */
    public final List<String> feedback = new ArrayList<>(), reports = new ArrayList<>();
    public final Map<String, String> mailed = new HashMap<>();

    public static synchronized GameServer start(int port) {
        if (running == null || running.port != port) running = new GameServer(port);
        return running;
    }

    GameServer(int port) {
        this.port = port;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        http.stop(0);
        if (running == this) running = null;
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Game server stand-in on http://127.0.0.1:" + running.port);
    }

    synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] out;
        int status = 200;
        try {
            if (path.startsWith("/graph/")) {
                String me = path.split("/")[2];
                JSONArray d = new JSONArray();
                for (Acc u : accounts)
                    if (!u.fbid.isEmpty() && !u.fbid.equals(me)) d.put(new JSONObject().put("id", u.fbid).put("name", u.name));
                // The reply holds only the data list, whereas Facebook's Graph API also sends
                // paging information with each list it returns.
                out = new JSONObject().put("data", d).toString().getBytes(UTF_8);
            } else if (path.startsWith("/picture/")) {
                out = pictures.get(Integer.valueOf(path.substring(9)));
                type = "image/jpeg";
                if (out == null) throw new NoSuchElementException("no picture");
            } else {
                String sid = session(x);
                Acc me = sessions.get(sid);
                String body = new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
                Object reply;
                if (path.equals("/picture")) reply = picture(me, body, x.getRequestHeaders().getFirst("Content-Type"));
                else {
                    JSONObject req = null;
                    for (String kv : body.split("&"))
                        if (kv.startsWith("request=")) req = new JSONObject(URLDecoder.decode(kv.substring(8), UTF_8));
                    JSONArray args = req.getJSONArray("args");
                    String[] a = new String[args.length()];
                    for (int i = 0; i < a.length; i++) a[i] = args.getString(i).equals("null") ? "" : args.getString(i);
                    reply = command(req.getString("cmd"), a, me, sid);
                }
                out = reply.toString().getBytes(UTF_8);
            }
        } catch (Exception e) {
            status = e instanceof NoSuchElementException ? 404 : 500;
            out = String.valueOf(no(String.valueOf(e))).getBytes(UTF_8);
        }
        x.getResponseHeaders().add("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    String session(HttpExchange x) {
        String c = x.getRequestHeaders().getFirst("Cookie");
        if (c != null) for (String p : c.split(";")) {
            p = p.trim();
            if (p.startsWith("PHPSESSID=") && sessions.containsKey(p.substring(10))) return p.substring(10);
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, null);
        x.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
        return sid;
    }

    Object picture(Acc me, String body, String contentType) throws Exception {
        if (me == null) return no("Sesión no iniciada");
        String end = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        int start = body.indexOf("\r\n\r\n") + 4;
        pictures.put(me.id, body.substring(start, body.indexOf(end, start)).getBytes(ISO_8859_1));
        me.pic = "http://127.0.0.1:" + port + "/picture/" + me.id;
        return ok(new JSONObject().put("picurl", me.pic));
    }

    Object command(String cmd, String[] a, Acc me, String sid) throws Exception {
        Acc u;
        JSONArray list = new JSONArray();
        switch (cmd) {
            case "login":
                u = find(x -> x.name.equalsIgnoreCase(a[0]) || !x.email.isEmpty() && x.email.equalsIgnoreCase(a[0]));
                if (u == null || u.pass.isEmpty() || !u.pass.equals(a[1])) return no("Nombre de usuario y/o contraseña incorrectos");
                sessions.put(sid, u);
                return ok(wrap(u));
            case "login_by_facebook":
                u = byFacebook(a[0]);
                if (u == null) return no("Cuenta de Facebook desconocida");
                sessions.put(sid, u);
                return ok(wrap(u));
            case "register": // fbid, email, uname, picurl, country, password, deviceid; answers the bare user object
                if (a[2].isEmpty() || byName(a[2]) != null || !a[1].isEmpty() && byEmail(a[1]) != null
                        || (a[0].isEmpty() ? a[5].isEmpty() : byFacebook(a[0]) != null)) return no("Datos de registro no válidos");
                u = new Acc();
                u.id = accounts.size() + 1;
                u.fbid = a[0]; u.email = a[1]; u.name = a[2]; u.pic = a[3]; u.country = a[4]; u.pass = a[5];
                accounts.add(u);
                sessions.put(sid, u);
                return fields(u);
            case "is_email_available":
                return ok(byEmail(a[0]) == null);
            case "is_user_name_available":
                return ok(byName(a[0]) == null);
            case "is_facebook_id_available": // true when the id HAS an account, as User.facebookIdExists reads it
                return ok(byFacebook(a[0]) != null);
            case "lost_password":
                u = byEmail(a[0]);
                if (u != null) mailed.put(u.email, u.pass = Integer.toString(100000 + random.nextInt(900000)));
                return ok(true);
            case "search_by_user_name":
                for (Acc x : accounts)
                    if (x != me && (x.name + " " + x.email).toLowerCase().contains(a[0].toLowerCase())) list.put(wrap(x));
                return ok(new JSONObject().put("records", list));
            case "search_by_facebook_ids":
                List<String> ids = Arrays.asList(a[0].split(","));
                for (Acc x : accounts) if (!x.fbid.isEmpty() && ids.contains(x.fbid)) list.put(wrap(x));
                return ok(new JSONObject().put("records", list));
        }
        if (me == null) return no("Sesión no iniciada");
        Game g;
        switch (cmd) {
            case "change_password":
                if (!me.pass.equals(a[0])) return ok(false);
                me.pass = a[1];
                return ok(true);
            case "get_random_user":
                List<Acc> others = new ArrayList<>(accounts);
                others.remove(me);
                return others.isEmpty() ? no("No hay otros jugadores") : ok(wrap(others.get(random.nextInt(others.size()))));
            case "my_available_lives":
                life(me, 0);
                return ok(me.lives);
            case "my_available_lives_update":
                return ok(wrap(me));
            case "purchase_lives": // lives: a number or a SKU ending in one
                int n = Integer.parseInt(a[0].replaceAll(".*?(\\d+)$", "$1"));
                life(me, n);
                return ok(wrap(me));
            case "statistics":
                List<Acc> ranked = new ArrayList<>(accounts);
                ranked.sort(Comparator.comparingInt(x -> -(a[0].equals("points") ? x.points : a[0].equals("victories") ? x.victories : x.xp)));
                for (Acc x : ranked) list.put(wrap(x));
                return ok(list);
            case "send_feedback":
                feedback.add(me.name + ": " + a[0]);
                return ok(true);
            case "get_categories":
                for (int i = 0; i < CATEGORIES.length; i++) list.put(category(i + 1));
                return ok(list);
            case "create_challenge": // challenged user ID (the user's own for solitaire), category ID
                u = find(x -> String.valueOf(x.id).equals(a[0]));
                int cat = Integer.parseInt(a[1]);
                if (u == null || cat < 1 || cat > CATEGORIES.length) return no("Reto no válido");
                if (me.lives < 1) return no("No tienes vidas");
                life(me, -1);
                g = new Game();
                g.id = games.size() + 1;
                g.a = me; g.b = u; g.cat = cat; g.accepted = u == me;
                List<Integer> order = new ArrayList<>();
                for (int i = 0; i < QUESTIONS[cat - 1].length; i++) order.add(cat * 100 + i);
                Collections.shuffle(order, random);
                for (int i = 0; i < 5; i++) g.qs[i] = order.get(i);
                games.add(g);
                return ok(quiz(g, me));
            case "count_open_challenges":
                n = 0;
                for (Game x : games) if (mine(x, me) && !x.trashed.contains(me) && answers(x, me).size() < 5 && !expired(x) && !x.rejected) n++;
                return ok(n);
            case "get_open_challenges":
                for (Game x : games) if (mine(x, me) && !x.trashed.contains(me)) list.put(quiz(x, me));
                return ok(list);
        }
        if (cmd.equals("send_report")) { // question ID, text
            reports.add(me.name + " sobre la pregunta " + a[0] + ": " + a[1]);
            return ok(true);
        }
        g = null;
        for (Game x : games) if (mine(x, me) && String.valueOf(x.id).equals(a[cmd.equals("send_answer") ? 2 : 0])) g = x;
        if (g == null) return no("Reto desconocido");
        switch (cmd) {
            case "send_to_trash":
                g.trashed.add(me);
                return ok(new JSONObject().put("recordId", g.id));
            case "accept_challenge":
                if (g.b != me || g.accepted || g.rejected || expired(g)) return no("El reto ya no puede aceptarse");
                if (me.lives < 1) return no("No tienes vidas");
                life(me, -1);
                g.accepted = true;
                return ok(quiz(g, me));
            case "reject_challenge":
                if (g.b != me || g.accepted || g.rejected) return no("El reto ya no puede rechazarse");
                g.rejected = true;
                life(g.a, 1);
                return ok(true);
            case "next_question":
                List<int[]> l = answers(g, me);
                if (!playable(g, me) || l.size() == 5) return no("No hay más preguntas");
                return ok(question(g.qs[l.size()], -1));
            case "send_answer": // question ID, answer ID (0: time ran out), quiz ID
                l = answers(g, me);
                if (!playable(g, me) || l.size() == 5 || !String.valueOf(g.qs[l.size()]).equals(a[0])) return no("Respuesta no válida");
                int q = g.qs[l.size()], id = Integer.parseInt(a[1]) - q * 10;
                boolean right = id >= 1 && id <= 4 && QUESTIONS[q / 100 - 1][q % 100].split("\\|")[id].startsWith("*");
                l.add(new int[]{q, q * 10 + id, right ? 1 : 0});
                g.started.add(me);
                if (right) { me.xp += 10; me.points += 5; }
                settle(g);
                return ok(quiz(g, me));
            case "get_resume": // quiz ID, user ID
                u = String.valueOf(g.a.id).equals(a[1]) ? g.a : String.valueOf(g.b.id).equals(a[1]) ? g.b : null;
                if (u != null) for (int[] r : answers(g, u)) list.put(question(r[0], r[1]));
                return ok(list);
        }
        return no("Comando desconocido: " + cmd);
    }

    interface Test { boolean is(Acc a); }

    Acc find(Test t) {
        for (Acc a : accounts) if (t.is(a)) return a;
        return null;
    }

    Acc byName(String s) { return find(x -> x.name.equalsIgnoreCase(s)); }

    Acc byEmail(String s) { return s.isEmpty() ? null : find(x -> x.email.equalsIgnoreCase(s)); }

    Acc byFacebook(String s) { return s.isEmpty() ? null : find(x -> x.fbid.equals(s)); }

    static boolean mine(Game g, Acc u) { return g.a == u || g.b == u; }

    static boolean expired(Game g) { return System.currentTimeMillis() > g.created + 24 * HOUR; }

    static boolean playable(Game g, Acc u) { return !expired(g) && !g.rejected && (u == g.a || g.accepted); }

    static List<int[]> answers(Game g, Acc u) { return g.ans.computeIfAbsent(u, k -> new ArrayList<>()); }

    static int right(Game g, Acc u) {
        int n = 0;
        for (int[] r : answers(g, u)) n += r[2];
        return n;
    }

    /** Adds d lives after giving back those that came with time; the clock runs only below 3. */
    static void life(Acc u, int d) {
        long now = System.currentTimeMillis();
        while (u.lives < 3 && now >= u.clock + 8 * HOUR) { u.lives++; u.clock += 8 * HOUR; }
        if (u.lives >= 3 && u.lives + d < 3) u.clock = now;
        u.lives += d;
    }

    static void settle(Game g) {
        boolean aDone = answers(g, g.a).size() == 5, bDone = answers(g, g.b).size() == 5;
        if (g.settled || !aDone || !bDone) return;
        g.settled = true;
        int ra = right(g, g.a), rb = right(g, g.b);
        if (g.a == g.b) { if (ra >= 3) win(g, g.a); }
        else if (ra == rb) { g.tie = 1; life(g.a, 1); life(g.b, 1); }
        else win(g, ra > rb ? g.a : g.b);
    }

    static void win(Game g, Acc u) {
        g.winner = u.id;
        u.victories++;
        u.points += 10;
        life(u, 1);
    }

    static String date(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

    static JSONArray ok(Object data) throws Exception { return new JSONArray().put(new JSONObject().put("success", true).put("data", data)); }

    static JSONArray no(String why) {
        try {
            return new JSONArray().put(new JSONObject().put("success", false).put("data", why));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The flat user record readJSONUser reads. */
    static JSONObject fields(Acc u) throws Exception {
        life(u, 0);
        int level = 1;
        while (level < 9 && u.xp >= UserUtils.XP.get(level) && u.points >= UserUtils.POINTS.get(level) && u.victories >= UserUtils.VICTORIES.get(level)) level++;
        return new JSONObject().put("iduser", u.id).put("fbid", u.fbid).put("iostoken", "").put("uname", u.name)
                .put("email", u.email).put("country", u.country).put("lives", u.lives).put("xp", u.xp).put("points", u.points)
                .put("victories", u.victories).put("level", level).put("locked", "0").put("picurl", u.pic)
                .put("nextlife", u.lives < 3 ? date(u.clock + 8 * HOUR) : "");
    }

    static JSONObject wrap(Acc u) throws Exception { return new JSONObject().put("fields", fields(u)); }

    static JSONObject category(int c) throws Exception { return new JSONObject().put("idcategory", c).put("name", CATEGORIES[c - 1]); }

    static JSONObject question(int q, int userAnswer) throws Exception {
        String[] p = QUESTIONS[q / 100 - 1][q % 100].split("\\|");
        JSONArray answers = new JSONArray();
        for (int j = 1; j < p.length; j++)
            answers.put(new JSONObject().put("idanswer", q * 10 + j).put("text", p[j].replace("*", "")).put("correct", p[j].startsWith("*") ? 1 : 0));
        JSONObject o = new JSONObject().put("idquestion", q).put("text", p[0]).put("answers", answers);
        return userAnswer < 0 ? o : o.put("useranswer", userAnswer);
    }

    /** A game as user u sees it (Quiz.readJSON). */
    static JSONObject quiz(Game g, Acc u) throws Exception {
        int answered = answers(g, u).size(), right = right(g, u);
        return new JSONObject().put("idquiz", g.id).put("category", category(g.cat)).put("challenger", fields(g.a))
                .put("challenged", fields(g.b)).put("created", date(g.created)).put("started", g.started.contains(u) ? 1 : 0)
                .put("ended", answered == 5 ? 1 : 0).put("answered", answered).put("unanswered", 5 - answered)
                .put("correct", right).put("incorrect", answered - right).put("solitaire", g.a == g.b)
                .put("accepted", g.accepted).put("rejected", g.rejected).put("winner", g.winner).put("tie", g.tie);
    }
}
