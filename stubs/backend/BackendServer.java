package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Small working replacement of the app's backend server, which can't be had here. It serves, on
 * 127.0.0.1, the routes that ApiInterface calls, in the JSON shapes of the app's model classes,
 * with sessions by cookie and the rules that the app relies on. Its data starts from seed.json.
 * Run it alone with: java -cp target/classes:(gson jar) backend.BackendServer [port]
 */
public class BackendServer {

    static final Gson GSON = new Gson();

    /** Anything stored under a primary key. */
    static class Row { long pk; }
    static class Sport extends Row { String name; }
    static class Federation extends Row { long sport; String name; String email; }
    static class Category extends Row { long federation; Long parent; String name; }
    static class Competition extends Row { long category; String name; }
    static class Team extends Row { long competition; String name; Long coach; Long stand_tutor; }
    static class Match extends Row {
        long competition; int day; long home; long away; String start_date; String court;
        double lat; double lng; Long referee; boolean cancelled; int home_sanction; int away_sanction;
    }
    static class User extends Row { String username; String name; String password; String email; String role; List<Long> favourites = new ArrayList<>(); }
    /** A filled record: who filled it, for which match and team, and the form fields as sent. */
    static class Record { long match; long user; Long team; Map<String, String> fields; }

    static class Data {
        List<Sport> sports; List<Federation> federations; List<Category> categories;
        List<Competition> competitions; List<Team> teams; List<Match> matches; List<User> users;
        List<Record> referee_records; List<Record> coach_records; List<Record> stand_tutor_records; List<Record> stand_records;
    }

    private final HttpServer server;
    private Data data;
    private final Map<String, Long> sessions = new HashMap<>();
    /** An HTTP status that every request gets until reset, as from a failing server; 0 for none. */
    private int failure;

    public BackendServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Stand-in server at " + backend.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** Drops every change and session, back to the seed data. */
    public synchronized void reset() {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        for (User user : data.users) {
            if (user.favourites == null) user.favourites = new ArrayList<>();
        }
        sessions.clear();
        failure = 0;
    }

    /** From now until reset, answers every request with that HTTP status and changes nothing. */
    public synchronized void failWith(int code) {
        failure = code;
    }

    // ------------------------------------------------------------------ HTTP

    static class Request {
        final Map<String, String> params = new HashMap<>();
        User user;
        String setCookie;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        if ("POST".equals(exchange.getRequestMethod())) {
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), request.params);
        }
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("sessionid=")) {
                    Long pk = sessions.get(cookie.substring("sessionid=".length()));
                    request.user = pk == null ? null : user(pk);
                }
            }
        }
        String route = exchange.getRequestURI().getPath().substring("/api/".length());
        int code = 200;
        Object body;
        if (failure != 0) {
            code = failure;
            body = error("Error del servidor");
        } else {
            try {
                body = route(route, request);
                if (body == null) {
                    code = 404;
                    body = error("No encontrado");
                }
            } catch (RuntimeException e) {
                code = 400;
                body = error("Petición no válida: " + e.getMessage());
            }
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (request.setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", request.setCookie);
        }
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Object route(String route, Request r) {
        switch (route) {
            case "get_sports": return getSports();
            case "get_federations": return getFederations(id(r, "sport_id"));
            case "get_categories": return getCategories(id(r, "federation_id"));
            case "get_subcategories": return getSubcategories(id(r, "category_id"));
            case "get_competitions": return getCompetitions(id(r, "category_id"));
            case "new_get_days": return getDays(id(r, "competition_id"));
            case "get_matches": return getMatches(id(r, "competition_id"), r.params.get("day"));
            case "get_standings": return getStandings(id(r, "competition_id"));
            case "get_match_details": return getMatchDetails(id(r, "match_id"), r.user);
            case "get_referee_record": return getRefereeRecord(id(r, "match_id"), r.user);
            case "fill_referee_record/": return fillRefereeRecord(r);
            case "fill_coach_record/": return fillCoachRecord(r);
            case "fill_stand_record/": return fillStandRecord(r);
            case "fill_stand_tutor_record/": return fillStandTutorRecord(r);
            case "auto_assign_referee/": return assignReferee(id(r, "match_id"), r.user);
            case "unassign_referee/": return unassignReferee(id(r, "match_id"), r.user);
            case "cancel_match/": return setCancelled(id(r, "match_id"), r.user, true);
            case "uncancel_match/": return setCancelled(id(r, "match_id"), r.user, false);
            case "referee_get_next_matches": return getPendingMatches(r.user);
            case "search_users/": return searchUsers(r.params.getOrDefault("q", ""));
            case "set_favourite_team": return setFavouriteTeam(id(r, "team_id"), r.user);
            case "unset_favourite_team": return unsetFavouriteTeam(id(r, "team_id"), r.user);
            case "login/": return login(r);
            case "logout/": return logout(r);
            case "register/": return register(r);
            case "recover_password/": return recoverPassword(r.params.getOrDefault("email", ""));
            case "user_change_password/": return changePassword(r);
            default: return null;
        }
    }

    private static long id(Request r, String name) {
        return Long.parseLong(Objects.requireNonNull(r.params.get(name), name));
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject ok() {
        return status("OK");
    }

    private static JsonObject error(String message) {
        JsonObject o = status("ERROR");
        o.addProperty("error_message", message);
        return o;
    }

    private static JsonObject record(String model, long pk, JsonObject fields) {
        JsonObject o = new JsonObject();
        o.addProperty("pk", pk);
        o.addProperty("model", model);
        o.add("fields", fields);
        return o;
    }

    private static JsonObject named(String model, long pk, String name) {
        JsonObject fields = new JsonObject();
        fields.addProperty("name", name);
        return record(model, pk, fields);
    }

    // ------------------------------------------------------------------ lookups

    private static <T extends Row> T byPk(List<T> rows, long pk) {
        for (T row : rows) if (row.pk == pk) return row;
        return null;
    }

    private User user(long pk) { return byPk(data.users, pk); }
    private Team team(long pk) { return byPk(data.teams, pk); }
    private Match match(long pk) { return byPk(data.matches, pk); }
    private Competition competition(long pk) { return byPk(data.competitions, pk); }
    private Category category(long pk) { return byPk(data.categories, pk); }
    private Federation federation(long pk) { return byPk(data.federations, pk); }

    private static Record find(List<Record> records, long match, Long user, Long team) {
        for (Record r : records) {
            if (r.match == match && (user == null || r.user == user) && (team == null || team.equals(r.team))) return r;
        }
        return null;
    }

    private Record refereeRecord(Match m) {
        return find(data.referee_records, m.pk, null, null);
    }

    // ------------------------------------------------------------------ browsing

    private JsonArray getSports() {
        JsonArray list = new JsonArray();
        for (Sport s : data.sports) list.add(named("app.sport", s.pk, s.name));
        return list;
    }

    private JsonArray getFederations(long sport) {
        JsonArray list = new JsonArray();
        for (Federation f : data.federations) if (f.sport == sport) list.add(named("app.federation", f.pk, f.name));
        return list;
    }

    private JsonArray getCategories(long federation) {
        JsonArray list = new JsonArray();
        for (Category c : data.categories) {
            if (c.federation != federation || c.parent != null) continue;
            boolean hasSubcategories = false;
            for (Category sub : data.categories) hasSubcategories |= Long.valueOf(c.pk).equals(sub.parent);
            JsonObject o = named("app.category", c.pk, c.name);
            o.getAsJsonObject("fields").addProperty("hasSubcategories", hasSubcategories);
            list.add(o);
        }
        return list;
    }

    private JsonArray getSubcategories(long category) {
        JsonArray list = new JsonArray();
        for (Category c : data.categories) if (Long.valueOf(category).equals(c.parent)) list.add(named("app.category", c.pk, c.name));
        return list;
    }

    private JsonArray getCompetitions(long category) {
        JsonArray list = new JsonArray();
        for (Competition c : data.competitions) if (c.category == category) list.add(named("app.competition", c.pk, c.name));
        return list;
    }

    /** The current round is the first with a match that is neither played nor cancelled. */
    private int currentDay(long competition) {
        int current = 0, last = 0;
        for (Match m : data.matches) {
            if (m.competition != competition) continue;
            last = Math.max(last, m.day);
            if (!m.cancelled && refereeRecord(m) == null && (current == 0 || m.day < current)) current = m.day;
        }
        return current == 0 ? last : current;
    }

    private JsonObject getDays(long competitionId) {
        Competition competition = competition(competitionId);
        if (competition == null) return null;
        List<Integer> days = new ArrayList<>();
        for (Match m : data.matches) if (m.competition == competitionId && !days.contains(m.day)) days.add(m.day);
        days.sort(null);
        JsonArray list = new JsonArray();
        for (int day : days) {
            JsonObject fields = new JsonObject();
            fields.addProperty("day", day);
            list.add(record("app.day", competitionId * 1000 + day, fields));
        }
        JsonObject o = new JsonObject();
        o.add("data", list);
        o.addProperty("current_day", currentDay(competitionId));
        o.addProperty("category_name", category(competition.category).name);
        o.addProperty("competition_name", competition.name);
        return o;
    }

    private JsonArray getMatches(long competition, String day) {
        int round = day == null ? currentDay(competition) : Integer.parseInt(day);
        JsonArray list = new JsonArray();
        for (Match m : data.matches) {
            if (m.competition != competition || m.day != round) continue;
            JsonObject fields = new JsonObject();
            fields.addProperty("home_team", team(m.home).name);
            fields.addProperty("away_team", team(m.away).name);
            fields.addProperty("start_date", m.start_date);
            fields.addProperty("day", m.day);
            fields.addProperty("referee_id", m.referee);
            addResult(fields, m);
            fields.addProperty("cancelled", m.cancelled);
            fields.addProperty("home_sanction", m.home_sanction);
            fields.addProperty("away_sanction", m.away_sanction);
            list.add(record("app.match", m.pk, fields));
        }
        return list;
    }

    /** Score in goals, and the match points they give: 3 for a win, 1 for a draw, 0 for a loss. */
    private void addResult(JsonObject fields, Match m) {
        Record record = refereeRecord(m);
        int home = record == null ? 0 : Integer.parseInt(record.fields.get("local_score"));
        int away = record == null ? 0 : Integer.parseInt(record.fields.get("away_score"));
        fields.addProperty("has_result", record != null);
        fields.addProperty("result_home", home);
        fields.addProperty("result_away", away);
        fields.addProperty("result_home_score", record == null ? 0 : matchPoints(home, away));
        fields.addProperty("result_away_score", record == null ? 0 : matchPoints(away, home));
    }

    private static int matchPoints(int own, int rival) {
        return own > rival ? 3 : own == rival ? 1 : 0;
    }

    /** A side's value points in a match: the mean of the referee's six ratings of it (0 to 3). */
    private static float valuePoints(Record record, String side) {
        String[] keys = {"coach_support", "technical_instructions", "respect_referee", "stand_support", "stand_respect", "stand_respect_referee"};
        float sum = 0;
        for (String key : keys) sum += Integer.parseInt(record.fields.get(side + "_" + key));
        return sum / keys.length;
    }

    /** Rows sorted by points: match points plus value points, less the sanction points. */
    private JsonArray getStandings(long competition) {
        List<JsonObject> rows = new ArrayList<>();
        for (Team t : data.teams) {
            if (t.competition != competition) continue;
            int played = 0;
            long sanctions = 0;
            float score = 0, value = 0;
            for (Match m : data.matches) {
                boolean home = m.home == t.pk;
                if (!home && m.away != t.pk) continue;
                sanctions += home ? m.home_sanction : m.away_sanction;
                Record record = refereeRecord(m);
                if (record == null || m.cancelled) continue;
                int local = Integer.parseInt(record.fields.get("local_score"));
                int away = Integer.parseInt(record.fields.get("away_score"));
                played++;
                score += home ? matchPoints(local, away) : matchPoints(away, local);
                value += valuePoints(record, home ? "local" : "away");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", t.pk);
            row.addProperty("name", t.name);
            row.addProperty("ptos", score + value - sanctions);
            row.addProperty("score", score);
            row.addProperty("played", played);
            row.addProperty("ps", sanctions);
            rows.add(row);
        }
        rows.sort((a, b) -> Float.compare(b.get("ptos").getAsFloat(), a.get("ptos").getAsFloat()));
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        return list;
    }

    // ------------------------------------------------------------------ matches

    private boolean isReferee(User u, Match m) {
        return u != null && Long.valueOf(u.pk).equals(m.referee);
    }

    private JsonObject getMatchDetails(long matchId, User u) {
        Match m = match(matchId);
        if (m == null) return null;
        Team home = team(m.home), away = team(m.away);
        Competition competition = competition(m.competition);
        Category category = category(competition.category);
        User referee = m.referee == null ? null : user(m.referee);
        boolean hasResult = refereeRecord(m) != null;
        JsonObject f = new JsonObject();
        addResult(f, m);
        f.addProperty("home_team", home.name);
        f.addProperty("away_team", away.name);
        f.addProperty("start_date", m.start_date);
        f.addProperty("day", m.day);
        f.addProperty("competition", competition.name);
        f.addProperty("category", category.name);
        f.addProperty("court", m.court);
        f.addProperty("home_sanction", m.home_sanction);
        f.addProperty("away_sanction", m.away_sanction);
        f.addProperty("home_coach_id", home.coach == null ? 0 : home.coach);
        f.addProperty("away_coach_id", away.coach == null ? 0 : away.coach);
        f.addProperty("home_coach_name", home.coach == null ? "" : user(home.coach).name);
        f.addProperty("away_coach_name", away.coach == null ? "" : user(away.coach).name);
        f.addProperty("home_team_id", home.pk);
        f.addProperty("away_team_id", away.pk);
        f.addProperty("home_coach_has_voted", find(data.coach_records, m.pk, null, home.pk) != null);
        f.addProperty("away_coach_has_voted", find(data.coach_records, m.pk, null, away.pk) != null);
        f.addProperty("home_stand_has_voted", countStandVotes(m, home.pk));
        f.addProperty("away_stand_has_voted", countStandVotes(m, away.pk));
        f.addProperty("home_stand_tutor_has_voted", find(data.stand_tutor_records, m.pk, null, home.pk) != null);
        f.addProperty("away_stand_tutor_has_voted", find(data.stand_tutor_records, m.pk, null, away.pk) != null);
        f.addProperty("referee_id", m.referee);
        f.addProperty("referee_name", referee == null ? "" : referee.name);
        f.addProperty("email", federation(category.federation).email);
        f.addProperty("cancelled", m.cancelled);
        f.addProperty("can_auto_designate_referee", u != null && "referee".equals(u.role) && m.referee == null && !hasResult);
        f.addProperty("lat", m.lat);
        f.addProperty("lng", m.lng);
        f.addProperty("fill_referee_record", isReferee(u, m) && !hasResult);
        f.addProperty("edit_referee_record", isReferee(u, m) && hasResult);
        f.addProperty("fill_stand_tutor_record", u != null && tutorTeam(u, m) != null && find(data.stand_tutor_records, m.pk, u.pk, null) == null);
        f.addProperty("fill_stand_record", u == null || find(data.stand_records, m.pk, u.pk, null) == null);
        f.addProperty("fill_coach_record", u != null && coachTeam(u, m) != null && find(data.coach_records, m.pk, u.pk, null) == null);
        return record("app.match", m.pk, f);
    }

    private int countStandVotes(Match m, long team) {
        int count = 0;
        for (Record r : data.stand_records) if (r.match == m.pk && Long.valueOf(team).equals(r.team)) count++;
        return count;
    }

    private Long coachTeam(User u, Match m) {
        if (Long.valueOf(u.pk).equals(team(m.home).coach)) return m.home;
        if (Long.valueOf(u.pk).equals(team(m.away).coach)) return m.away;
        return null;
    }

    private Long tutorTeam(User u, Match m) {
        if (Long.valueOf(u.pk).equals(team(m.home).stand_tutor)) return m.home;
        if (Long.valueOf(u.pk).equals(team(m.away).stand_tutor)) return m.away;
        return null;
    }

    private JsonObject getRefereeRecord(long matchId, User u) {
        Match m = match(matchId);
        Record record = m == null ? null : refereeRecord(m);
        if (record == null || !(isReferee(u, m) || (u != null && "admin".equals(u.role)))) return null;
        JsonObject f = new JsonObject();
        for (Map.Entry<String, String> e : record.fields.entrySet()) {
            String key = "referee_" + e.getKey();
            String value = e.getValue();
            if (value.equals("true") || value.equals("false")) f.addProperty(key, Boolean.parseBoolean(value));
            else f.addProperty(key, Integer.parseInt(value));
        }
        return record("app.refereerecord", m.pk, f);
    }

    /** Checks that every rating is 0 to 3 and every flag true or false; null when all are right. */
    private static String checkFields(Map<String, String> params, String[] ratings, String[] flags) {
        for (String key : ratings) {
            String value = params.get(key);
            if (value == null || !value.matches("[0-3]")) return "Valoración no válida: " + key;
        }
        for (String key : flags) {
            String value = params.get(key);
            if (!"true".equals(value) && !"false".equals(value)) return "Valor no válido: " + key;
        }
        return null;
    }

    private static Map<String, String> pick(Map<String, String> params, String[]... groups) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String[] group : groups) for (String key : group) fields.put(key, params.get(key));
        return fields;
    }

    private static Record newRecord(Match m, User u, Long team, Map<String, String> fields) {
        Record record = new Record();
        record.match = m.pk;
        record.user = u.pk;
        record.team = team;
        record.fields = fields;
        return record;
    }

    private static final String[] REFEREE_RATINGS = {"local_coach_support", "local_technical_instructions", "local_respect_referee",
            "away_coach_support", "away_technical_instructions", "away_respect_referee",
            "local_stand_support", "local_stand_respect", "local_stand_respect_referee",
            "away_stand_support", "away_stand_respect", "away_stand_respect_referee"};
    private static final String[] REFEREE_FLAGS = {"initial_handshake", "final_handshake",
            "local_punctuality", "local_num_players", "home_team_attitude_own", "home_team_attitude_rival", "home_team_accept_referee",
            "away_punctuality", "away_num_players", "away_team_attitude_own", "away_team_attitude_rival", "away_team_accept_referee"};

    /** The match's referee fills the record, and may fill it again to correct it. */
    private JsonObject fillRefereeRecord(Request r) {
        Match m = match(id(r, "match_id"));
        if (m == null) return error("El partido no existe");
        if (!isReferee(r.user, m)) return error("Solo el árbitro del partido puede rellenar el acta");
        if (m.cancelled) return error("El partido está cancelado");
        String problem = checkFields(r.params, REFEREE_RATINGS, REFEREE_FLAGS);
        String[] scores = {"local_score", "away_score"};
        for (String key : scores) {
            String value = r.params.get(key);
            if (value == null || !value.matches("\\d{1,3}")) problem = "Resultado no válido";
        }
        if (problem != null) return error(problem);
        data.referee_records.remove(refereeRecord(m));
        data.referee_records.add(newRecord(m, r.user, null, pick(r.params, scores, REFEREE_RATINGS, REFEREE_FLAGS)));
        return ok();
    }

    /** The coach of one of the two teams rates the rival, once a match. */
    private JsonObject fillCoachRecord(Request r) {
        Match m = match(id(r, "match_id"));
        if (m == null) return error("El partido no existe");
        Long team = r.user == null ? null : coachTeam(r.user, m);
        if (team == null) return error("Solo los entrenadores del partido pueden valorarlo");
        if (m.cancelled) return error("El partido está cancelado");
        if (find(data.coach_records, m.pk, r.user.pk, null) != null) return error("Ya has valorado este partido");
        String[] ratings = {"rival_coach_players_support", "rival_coach_technical_instructions", "rival_coach_referee_support",
                "rival_team_referee_respect", "rival_team_support"};
        String[] flags = {"rival_team_initial_handshake", "rival_team_final_handshake"};
        String problem = checkFields(r.params, ratings, flags);
        if (problem != null) return error(problem);
        data.coach_records.add(newRecord(m, r.user, team, pick(r.params, ratings, flags)));
        return ok();
    }

    /** The stand tutor of one of the two teams rates that team's stand, once a match. */
    private JsonObject fillStandTutorRecord(Request r) {
        Match m = match(id(r, "match_id"));
        if (m == null) return error("El partido no existe");
        Long team = r.user == null ? null : tutorTeam(r.user, m);
        if (team == null) return error("Solo los tutores de grada del partido pueden valorarlo");
        if (m.cancelled) return error("El partido está cancelado");
        if (find(data.stand_tutor_records, m.pk, r.user.pk, null) != null) return error("Ya has valorado este partido");
        String[] ratings = {"team_support", "away_team_respect", "referee_respect"};
        String problem = checkFields(r.params, ratings, new String[0]);
        if (problem != null) return error(problem);
        data.stand_tutor_records.add(newRecord(m, r.user, team, pick(r.params, ratings)));
        return ok();
    }

    /** A logged-in fan of one of the two teams rates the rival's stand, once a match. */
    private JsonObject fillStandRecord(Request r) {
        Match m = match(id(r, "match_id"));
        if (m == null) return error("El partido no existe");
        if (r.user == null) return error("Tienes que estar logado para valorar un equipo");
        long team = id(r, "team_id");
        if (team != m.home && team != m.away) return error("El equipo no juega este partido");
        if (!r.user.favourites.contains(team)) return error("El equipo no está entre tus favoritos");
        if (m.cancelled) return error("El partido está cancelado");
        if (find(data.stand_records, m.pk, r.user.pk, null) != null) return error("Ya has valorado este partido");
        String[] ratings = {"rival_referee_respect", "rival_support"};
        String[] flags = {"rival_initial_handshake", "rival_final_handshake"};
        String problem = checkFields(r.params, ratings, flags);
        if (problem != null) return error(problem);
        data.stand_records.add(newRecord(m, r.user, team, pick(r.params, ratings, flags)));
        return ok();
    }

    private JsonObject assignReferee(long matchId, User u) {
        Match m = match(matchId);
        if (m == null) return error("El partido no existe");
        if (u == null || !"referee".equals(u.role)) return error("Solo un árbitro puede asignarse un partido");
        if (m.referee != null) return error("El partido ya tiene árbitro");
        if (m.cancelled || refereeRecord(m) != null) return error("El partido no admite cambios de árbitro");
        m.referee = u.pk;
        return ok();
    }

    private JsonObject unassignReferee(long matchId, User u) {
        Match m = match(matchId);
        if (m == null) return error("El partido no existe");
        if (!isReferee(u, m)) return error("No eres el árbitro de este partido");
        if (refereeRecord(m) != null) return error("El acta ya está rellena");
        m.referee = null;
        return ok();
    }

    private JsonObject setCancelled(long matchId, User u, boolean cancelled) {
        Match m = match(matchId);
        if (m == null) return error("El partido no existe");
        if (!isReferee(u, m) && !(u != null && "admin".equals(u.role))) return error("No puedes modificar este partido");
        if (m.cancelled == cancelled) return error(cancelled ? "El partido ya está cancelado" : "El partido no está cancelado");
        m.cancelled = cancelled;
        return ok();
    }

    /** A referee's matches that have no result yet. */
    private Object getPendingMatches(User u) {
        JsonArray list = new JsonArray();
        if (u == null) return list;
        for (Match m : data.matches) {
            if (!isReferee(u, m) || refereeRecord(m) != null) continue;
            Competition competition = competition(m.competition);
            JsonObject f = new JsonObject();
            f.addProperty("home_team", team(m.home).name);
            f.addProperty("away_team", team(m.away).name);
            f.addProperty("category", category(competition.category).name);
            f.addProperty("competition", competition.name);
            f.addProperty("start_date", m.start_date);
            f.addProperty("day", m.day);
            list.add(record("app.match", m.pk, f));
        }
        return list;
    }

    /** Referees whose name or username holds the text, case aside. */
    private JsonArray searchUsers(String q) {
        String text = q.toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (User u : data.users) {
            if ("referee".equals(u.role) && (u.name.toLowerCase(Locale.ROOT).contains(text) || u.username.toLowerCase(Locale.ROOT).contains(text))) {
                list.add(named("auth.user", u.pk, u.name));
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ favourites

    private JsonArray favourites(User u) {
        JsonArray list = new JsonArray();
        for (long pk : u.favourites) {
            Team t = team(pk);
            Competition competition = competition(t.competition);
            Category category = category(competition.category);
            Federation federation = federation(category.federation);
            JsonObject f = new JsonObject();
            f.addProperty("team_sport", federation.sport);
            f.addProperty("federation_id", federation.pk);
            f.addProperty("competition_id", competition.pk);
            f.addProperty("team", t.pk);
            f.addProperty("team_name", t.name);
            f.addProperty("competition_name", competition.name);
            f.addProperty("federation_name", federation.name);
            f.addProperty("category_name", category.name);
            list.add(record("app.favouriteteam", u.pk * 1000 + pk, f));
        }
        return list;
    }

    private JsonObject withFavourites(User u) {
        JsonObject o = ok();
        o.add("favourite_teams", favourites(u));
        return o;
    }

    /** One favourite team a competition. */
    private JsonObject setFavouriteTeam(long teamId, User u) {
        if (u == null) return error("Tienes que estar logado para elegir un equipo favorito");
        Team team = team(teamId);
        if (team == null) return error("El equipo no existe");
        for (long pk : u.favourites) {
            if (team(pk).competition == team.competition) return error("Ya tienes un equipo favorito en esta competición");
        }
        u.favourites.add(teamId);
        return withFavourites(u);
    }

    private JsonObject unsetFavouriteTeam(long teamId, User u) {
        if (u == null) return error("Tienes que estar logado para cambiar tus favoritos");
        if (!u.favourites.remove(Long.valueOf(teamId))) return error("El equipo no está entre tus favoritos");
        return withFavourites(u);
    }

    // ------------------------------------------------------------------ accounts

    private void startSession(Request r, User u) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, u.pk);
        r.setCookie = "sessionid=" + key + "; Path=/; Max-Age=1209600; HttpOnly";
    }

    private JsonObject login(Request r) {
        String username = r.params.getOrDefault("username", "");
        for (User u : data.users) {
            if (u.username.equals(username) && u.password.equals(r.params.get("password"))) {
                startSession(r, u);
                JsonObject o = withFavourites(u);
                o.addProperty("role", u.role);
                return o;
            }
        }
        return error("Usuario o contraseña incorrectos");
    }

    private JsonObject logout(Request r) {
        sessions.values().removeIf(pk -> r.user != null && pk == r.user.pk);
        r.setCookie = "sessionid=; Path=/; Max-Age=0";
        return ok();
    }

    private JsonObject register(Request r) {
        String username = r.params.getOrDefault("username", "").trim();
        String password = r.params.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) return error("El usuario y la contraseña son obligatorios");
        long pk = 0;
        for (User u : data.users) {
            if (u.username.equalsIgnoreCase(username)) return error("El nombre de usuario ya existe");
            pk = Math.max(pk, u.pk);
        }
        User u = new User();
        u.pk = pk + 1;
        u.username = username;
        u.name = username;
        u.password = password;
        u.email = r.params.getOrDefault("email", "");
        u.role = "public";
        data.users.add(u);
        startSession(r, u);
        return ok();
    }

    private JsonObject recoverPassword(String email) {
        for (User u : data.users) {
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return ok();
        }
        return error("No hay ningún usuario con ese email");
    }

    private JsonObject changePassword(Request r) {
        if (r.user == null) return error("Tienes que estar logado para cambiar la contraseña");
        if (!r.user.password.equals(r.params.get("old_p"))) return error("La contraseña actual no es correcta");
        String password = r.params.getOrDefault("new_p", "");
        if (password.isEmpty()) return error("La contraseña nueva no puede estar vacía");
        if (!password.equals(r.params.get("new_p_2"))) return error("Las contraseñas nuevas no coinciden");
        r.user.password = password;
        return ok();
    }

    /** Everything the server holds now, as JSON: tests read the server's state through it. */
    public synchronized JsonObject state() {
        return GSON.toJsonTree(data).getAsJsonObject();
    }
}
