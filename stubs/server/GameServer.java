// Stand-in for the app's game server, for runs and tests on this machine only: it answers the
// protocol of shared/protocol.md on http://localhost:8086 from the XML data file it is given
// (teams and their players, games and their goals, accounts, the picks of past games) and keeps
// what the app sends in memory. Start: java stubs/server/GameServer.java stubs/server/data.xml
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * load fills the maps below once. After that, every request reaches a route method through handle,
 * which is synchronized, so route methods never run at the same time and the plain maps need no
 * other locking. Nothing is written back to the file, so all changes end with the process.
 */
public class GameServer {

	/** A failure reply: its code and message. */
	static class Failure extends RuntimeException {
		/**
		 * Sent back as error_code in the reply body. handle always answers with HTTP status 200,
		 * so this code is the only sign of a failure.
		 */
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class Team {
		String id, name;
		/**
		 * Player id to name, in file order, which is the order playerList replies in.
		 */
		Map<String, String> players = new LinkedHashMap<>();
	}

	static class Game {
		/**
		 * home and away are team ids. totals reads the month as characters 5 and 6 of date, so
		 * date needs a four-digit year, one separator, then a two-digit month.
		 */
		String id, date, home, away;
		boolean played;
		/**
		 * Each entry holds the player ids of the scorer, the first assist and the second assist.
		 */
		List<String[]> goals = new ArrayList<>();
	}

	static class Account {
		String username, password, team, email, fbid, mobile, carrier, wifi;
	}

	static class Sheet {
		/**
		 * Indexed by position minus one, for positions 1 to 5; a null slot is a position with no
		 * pick.
		 */
		String[] picks = new String[5];
		/** The positions in the order the picks were given, the order the sheet lists them in. */
		List<Integer> order = new ArrayList<>();
		/**
		 * The user's guesses, kept as text and sent back unchanged; score never reads them.
		 */
		String goals, shots, penalty;
	}

	final Map<String, Team> teams = new LinkedHashMap<>();
	final Map<String, Game> games = new LinkedHashMap<>();
	final Map<String, Account> accounts = new LinkedHashMap<>();
	/** Sheets by user name, then by game id. */
	final Map<String, Map<String, Sheet>> sheets = new HashMap<>();
	/**
	 * Session key to user name. signedIn adds a new key on every sign-in and only logOut removes
	 * one, so earlier keys stay valid.
	 */
	final Map<String, String> sessions = new HashMap<>();
	final List<String> sharedMails = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer();
		server.load(new File(args.length > 0 ? args[0] : "stubs/server/data.xml"));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8086;
		// Bound to localhost only, so other machines can't connect; a backlog of 0 lets the system
		// choose the queue length.
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		Map<String, Function<Element, Reply>> routes = server.routes();
		// Each route becomes the context /name, and HttpServer gives a request to the context with
		// the longest matching path prefix.
		for (Map.Entry<String, Function<Element, Reply>> route : routes.entrySet())
			http.createContext("/" + route.getKey(), exchange -> server.handle(exchange, route.getValue()));
		// No executor is set, so requests are handled on the server's own thread, one at a time.
		http.start();
		System.out.println("Game server stand-in on http://localhost:" + port);
	}

	/**
	 * Each key is a request path the app posts to; its method takes the parsed request element and
	 * returns a Reply.
	 */
	Map<String, Function<Element, Reply>> routes() {
		Map<String, Function<Element, Reply>> routes = new LinkedHashMap<>();
		routes.put("Authorization", this::authorize);
		routes.put("FacebookLogin", this::facebookLogin);
		routes.put("Registration", this::register);
		routes.put("MobileUpdate", this::mobileUpdate);
		routes.put("LogOut", this::logOut);
		routes.put("ShareApplication", this::share);
		routes.put("GetGameList", this::gameList);
		routes.put("GetUpcomingMatches", this::upcomingMatches);
		routes.put("GetScoringSheets", this::scoringSheet);
		routes.put("EditScoringSheets", this::editScoringSheet);
		routes.put("GetPlayerList", this::playerList);
		routes.put("GetTeamResult", this::teamResult);
		routes.put("GetGameStandings", this::gameStandings);
		routes.put("GetMonthlyStandings", this::monthlyStandings);
		routes.put("GetSeasonLeader", this::seasonLeader);
		return routes;
	}

	void load(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getDocumentElement();
		// children matches tags at any depth, so these elements need not sit directly under the
		// root. Nothing checks that ids name loaded teams or players.
		for (Element t : children(root, "team")) {
			Team team = new Team();
			team.id = t.getAttribute("id");
			team.name = t.getAttribute("name");
			for (Element p : children(t, "player"))
				team.players.put(p.getAttribute("id"), p.getAttribute("name"));
			teams.put(team.id, team);
		}
		for (Element g : children(root, "game")) {
			Game game = new Game();
			game.id = g.getAttribute("id");
			game.date = g.getAttribute("date");
			game.home = g.getAttribute("home");
			game.away = g.getAttribute("away");
			game.played = "true".equals(g.getAttribute("played"));
			for (Element goal : children(g, "goal"))
				game.goals.add(new String[] { goal.getAttribute("scorer"), goal.getAttribute("assist1"),
						goal.getAttribute("assist2") });
			games.put(game.id, game);
		}
		for (Element a : children(root, "account")) {
			Account account = new Account();
			account.username = a.getAttribute("username");
			account.password = a.getAttribute("password");
			account.team = a.getAttribute("team");
			account.email = a.getAttribute("email");
			account.fbid = a.getAttribute("fbid");
			account.mobile = a.getAttribute("mobile");
			account.carrier = a.getAttribute("carrier");
			account.wifi = a.hasAttribute("wifi") ? a.getAttribute("wifi") : "false";
			accounts.put(account.username, account);
		}
		for (Element s : children(root, "sheet")) {
			Sheet sheet = new Sheet();
			for (Element pick : children(s, "pick")) {
				// A position that is not a number, or is outside 1 to 5, throws on this line or
				// the next and stops the start.
				int position = Integer.parseInt(pick.getAttribute("position"));
				sheet.picks[position - 1] = pick.getAttribute("player");
				sheet.order.add(position);
			}
			sheet.goals = s.getAttribute("goals");
			sheet.shots = s.getAttribute("shots");
			sheet.penalty = s.getAttribute("penalty");
			sheets.computeIfAbsent(s.getAttribute("user"), u -> new HashMap<>()).put(s.getAttribute("game"), sheet);
		}
	}

	// ---- requests and replies

	/** A success reply under its success tag, with the elements that follow it. */
	static class Reply {
		/**
		 * Starts with the success tag. For example, new Reply("status").add("sessionkey", "k")
		 * holds <status>ok</status><sessionkey>k</sessionkey>, and handle then wraps it in a
		 * response element.
		 */
		final StringBuilder body = new StringBuilder();

		Reply(String successTag) {
			body.append('<').append(successTag).append(">ok</").append(successTag).append('>');
		}

		/**
		 * String.valueOf turns a null into the text null, and escape keeps markup in a value from
		 * breaking the reply.
		 */
		Reply add(String tag, Object value) {
			body.append('<').append(tag).append('>').append(escape(String.valueOf(value))).append("</")
					.append(tag).append('>');
			return this;
		}

		Reply open(String tag) {
			body.append('<').append(tag).append('>');
			return this;
		}

		Reply close(String tag) {
			body.append("</").append(tag).append('>');
			return this;
		}
	}

	/**
	 * Joins body and query into one form, parses its xmlcontent field as XML, runs the route, and
	 * answers either the route's reply or an error element.
	 */
	synchronized void handle(HttpExchange exchange, Function<Element, Reply> route) {
		String reply;
		try {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The query is appended after the body, so when both carry xmlcontent, the query's
			// value is parsed last and wins.
			if (exchange.getRequestURI().getRawQuery() != null)
				form += "&" + exchange.getRequestURI().getRawQuery();
			Element request = null;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("xmlcontent"))
					request = parse(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			// Reached both when no xmlcontent was sent and when parse gave null for text that is
			// not XML.
			if (request == null)
				throw new Failure(400, "The request is empty or not XML.");
			reply = "<response>" + route.apply(request).body + "</response>";
		} catch (Failure failure) {
			reply = "<response><error_code>" + failure.code + "</error_code><error>" + escape(failure.getMessage())
					+ "</error></response>";
		} catch (Exception e) {
			// Any other exception from a route, such as a NumberFormatException from a bad number
			// field, becomes a 400 reply carrying the exception's text.
			reply = "<response><error_code>400</error_code><error>" + escape("Bad request: " + e)
					+ "</error></response>";
		}
		try {
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// The length is known beforehand, so the reply goes out with a fixed Content-Length.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	static Element parse(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		// getElementsByTagName returns descendants at any depth, in document order, not just
		// direct children; this is how share finds mail elements anywhere in the request.
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	/** The trimmed text of the first element named tag, "" when there is none. */
	static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		// Only the first match counts. The text is trimmed, so required treats a field of only
		// spaces as missing.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	static String required(Element request, String tag) {
		String value = text(request, tag);
		if (value.isEmpty())
			throw new Failure(400, "The field " + tag + " is missing.");
		return value;
	}

	static String escape(String text) {
		// & is replaced first so that the entities added afterwards are not escaped again; quotes
		// stay as they are, since values only go into element text.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String number(double value) {
		// Whole values print without a fraction: 3.0 gives 3, while 3.5 stays 3.5.
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	Account session(Element request) {
		// For an absent or unknown key, sessions.get gives null, and the accounts map answers null
		// for that key too, so both cases end in the 401 below.
		Account account = accounts.get(sessions.get(text(request, "sessionkey")));
		if (account == null)
			throw new Failure(401, "Your session has ended. Please sign in again.");
		return account;
	}

	Game teamGame(Account account, String gameId) {
		Game game = games.get(gameId);
		if (game == null || !(game.home.equals(account.team) || game.away.equals(account.team)))
			throw new Failure(400, "There is no such game for your team.");
		return game;
	}

	String detail(Game game) {
		// Reads as away @ home, using team names. A game naming a team id that was not loaded
		// throws here, and handle turns that into a 400 reply.
		return game.date + " " + teams.get(game.away).name + " @ " + teams.get(game.home).name;
	}

	String playerName(String playerId) {
		// Searches every team, so picks and goals can name players of either side. The first team
		// that holds the id wins, and an unknown id gives empty text.
		for (Team team : teams.values())
			if (team.players.containsKey(playerId))
				return team.players.get(playerId);
		return "";
	}

	/** A user's points for a played game: one for each goal and each assist of the picks. */
	int points(Game game, String playerId) {
		// Every slot of a goal counts. With goals {A, B, C} and {D, A, B}, player A gets 2 and B
		// gets 2; an unplayed game gives 0 to everyone.
		int points = 0;
		if (game.played)
			for (String[] goal : game.goals)
				for (String scorer : goal)
					if (scorer.equals(playerId))
						points++;
		return points;
	}

	int score(Game game, Sheet sheet) {
		int score = 0;
		for (String pick : sheet.picks)
			if (pick != null)
				score += points(game, pick);
		return score;
	}

	/** 1 + the number of scores above this one. */
	static int ranking(double score, Iterable<Double> all) {
		// Ties share a rank, so scores 5, 5 and 3 rank 1, 1 and 3. The test is strict, so a score
		// in all never counts against itself.
		int rank = 1;
		for (double other : all)
			if (other > score)
				rank++;
		return rank;
	}

	Reply signedIn(Account account) {
		String key = UUID.randomUUID().toString();
		sessions.put(key, account.username);
		return new Reply("status").add("sessionkey", key).add("teamname", teams.get(account.team).name)
				.add("mobile_input", account.mobile == null ? "" : account.mobile).add("wifi_device", account.wifi);
	}

	// ---- accounts

	Reply authorize(Element request) {
		Account account = accounts.get(text(request, "username"));
		// An unknown user and a wrong password get the same message.
		if (account == null || !account.password.equals(text(request, "password")))
			throw new Failure(401, "Wrong user name or password.");
		return signedIn(account);
	}

	/**
	 * Finds an account by Facebook id, then by email ignoring case, and otherwise creates one. It
	 * then stores the id on the account and signs it in.
	 */
	Reply facebookLogin(Element request) {
		String fbid = required(request, "fbid");
		String email = text(request, "email");
		Account found = null;
		// The loop doesn't stop at a match, so when two accounts share the id, the last one in
		// load order is taken.
		for (Account account : accounts.values())
			if (fbid.equals(account.fbid))
				found = account;
		// Matches only while nothing is found yet, so the first account with this email wins; an
		// empty email never matches.
		for (Account account : accounts.values())
			if (found == null && !email.isEmpty() && email.equalsIgnoreCase(account.email))
				found = account;
		if (found == null) {
			found = new Account();
			// The new account gets a random password, and its team is the first one loaded; with
			// no teams loaded, next throws and handle answers 400.
			found.username = email.isEmpty() ? "fb" + fbid : email;
			found.password = UUID.randomUUID().toString();
			found.team = teams.keySet().iterator().next();
			found.email = email;
			found.mobile = "";
			found.wifi = "false";
			accounts.put(found.username, found);
		}
		found.fbid = fbid;
		return signedIn(found);
	}

	/**
	 * The checks run in this order, so the first one that fails names the error, and email is
	 * checked only after the name is known to be free. Success stores the account but opens no
	 * session.
	 */
	Reply register(Element request) {
		String username = required(request, "username");
		String password = required(request, "password");
		if (!password.equals(text(request, "confirm_password")))
			throw new Failure(400, "The passwords differ.");
		String team = required(request, "team_id");
		if (!teams.containsKey(team))
			throw new Failure(400, "There is no such team.");
		if (accounts.containsKey(username))
			throw new Failure(409, "The user name " + username + " is taken.");
		Account account = new Account();
		account.username = username;
		account.password = password;
		account.team = team;
		account.email = required(request, "email");
		account.mobile = text(request, "mobile_phone");
		account.wifi = "false";
		accounts.put(username, account);
		return new Reply("status");
	}

	Reply mobileUpdate(Element request) {
		Account account = session(request);
		// Any value but true stores false. The mobile number and carrier are always overwritten,
		// with empty text when their fields are absent.
		account.wifi = "true".equals(text(request, "wifi_device")) ? "true" : "false";
		account.mobile = text(request, "mobile_number");
		account.carrier = text(request, "carrier");
		return new Reply("status");
	}

	Reply logOut(Element request) {
		// Checked first, so an unknown key gets a 401 rather than a silent success.
		session(request);
		sessions.remove(text(request, "sessionkey"));
		return new Reply("status");
	}

	Reply share(Element request) {
		session(request);
		List<Element> mails = children(request, "mail");
		// At least one mail element is required; each one's trimmed text is stored, even when it
		// is empty.
		if (mails.isEmpty())
			throw new Failure(400, "Please enter at least one email address.");
		for (Element mail : mails)
			sharedMails.add(mail.getTextContent().trim());
		return new Reply("success");
	}

	// ---- line-ups

	Reply gameList(Element request) {
		Account account = session(request);
		Reply reply = new Reply("status");
		for (Game game : games.values())
			if (game.home.equals(account.team) || game.away.equals(account.team))
				reply.open("games").add("game_id", game.id).add("game", detail(game)).close("games");
		return reply;
	}

	/**
	 * Like gameList, but lists only unplayed games, under match, id and matchdetail tags.
	 */
	Reply upcomingMatches(Element request) {
		Account account = session(request);
		Reply reply = new Reply("success");
		for (Game game : games.values())
			if (!game.played && (game.home.equals(account.team) || game.away.equals(account.team)))
				reply.open("match").add("id", game.id).add("matchdetail", detail(game)).close("match");
		return reply;
	}

	Reply scoringSheet(Element request) {
		Account account = session(request);
		Game game = teamGame(account, text(request, "game_id"));
		Sheet sheet = sheets.getOrDefault(account.username, Map.of()).get(game.id);
		if (sheet == null)
			throw new Failure(400, "There is no scoring sheet for this game yet.");
		// editable stays 1 until the game is played, the same rule that editScoringSheet enforces.
		Reply reply = new Reply("success").add("editable", game.played ? 0 : 1);
		// Picks are listed in the order they were given, not by position.
		for (int position : sheet.order)
			reply.open("selection").add("player_name", playerName(sheet.picks[position - 1]))
					.add("player_id", sheet.picks[position - 1]).add("position", position).close("selection");
		return reply.add("total_goals", sheet.goals).add("shots_on_goal", sheet.shots).add("penalty_mins",
				sheet.penalty);
	}

	Reply editScoringSheet(Element request) {
		Account account = session(request);
		Game game = teamGame(account, text(request, "game_id"));
		// played comes only from the data file, so a sheet freezes only for games loaded as
		// played.
		if (game.played)
			throw new Failure(403, "This game has started; its scoring sheet can't change.");
		// Built apart and stored only after every check passes, so a failed edit leaves the old
		// sheet in place.
		Sheet sheet = new Sheet();
		for (Element selection : children(request, "selection")) {
			int position = Integer.parseInt(text(selection, "position"));
			String player = text(selection, "player_id");
			if (position < 1 || position > 5 || !teams.get(account.team).players.containsKey(player))
				throw new Failure(400, "Pick five players of your team.");
			// A repeated position keeps its first place in order but takes the last player:
			// positions 2, 1, 2 give order [2, 1]. One player may fill more than one position.
			if (sheet.picks[position - 1] == null)
				sheet.order.add(position);
			sheet.picks[position - 1] = player;
		}
		// All five positions must be filled once the loop ends.
		for (String pick : sheet.picks)
			if (pick == null)
				throw new Failure(400, "Pick five players of your team.");
		sheet.goals = required(request, "total_goals");
		sheet.shots = required(request, "shots_on_goal");
		sheet.penalty = required(request, "penalty_mins");
		sheets.computeIfAbsent(account.username, u -> new HashMap<>()).put(game.id, sheet);
		return new Reply("success");
	}

	Reply playerList(Element request) {
		Account account = session(request);
		Reply reply = new Reply("success");
		for (Map.Entry<String, String> player : teams.get(account.team).players.entrySet())
			reply.open("player").add("player_name", player.getValue()).add("player_id", player.getKey())
					.close("player");
		return reply;
	}

	// ---- results and standings

	/** Each user's score for the game, of the users with a sheet for it. */
	Map<String, Double> gameScores(Game game) {
		// Accounts are walked in load order, which sets the order of every standings reply. Users
		// with no sheet for the game are left out.
		Map<String, Double> scores = new LinkedHashMap<>();
		for (Account account : accounts.values()) {
			Sheet sheet = sheets.getOrDefault(account.username, Map.of()).get(game.id);
			if (sheet != null)
				scores.put(account.username, (double) score(game, sheet));
		}
		return scores;
	}

	Reply teamResult(Element request) {
		Account account = session(request);
		Game game = teamGame(account, text(request, "game_id"));
		Reply reply = new Reply("success");
		if (game.played)
			for (String[] goal : game.goals)
				reply.open("goal").add("goal_scorer", playerName(goal[0])).add("assist1", playerName(goal[1]))
						.add("assist2", playerName(goal[2])).close("goal");
		Sheet sheet = sheets.getOrDefault(account.username, Map.of()).get(game.id);
		int total = 0;
		// A user without a sheet gets a total of 0 and no players elements.
		if (sheet != null)
			for (String pick : sheet.picks) {
				int points = points(game, pick);
				reply.open("players").add("player_name", playerName(pick)).add("points", points).close("players");
				total += points;
			}
		// Ranked against every user who has a sheet. A user without one is not in that list, so
		// their rank is 1 plus the number of users above 0.
		return reply.add("total_points", total).add("your_ranking", ranking(total, gameScores(game).values()));
	}

	Reply standings(Map<String, Double> scores, String valueTag) {
		// Entries stay in account order and are not sorted by rank. Each rank is counted against
		// all values, which takes n squared comparisons for n users.
		Reply reply = new Reply("success");
		for (Map.Entry<String, Double> entry : scores.entrySet())
			reply.open("player").add("username", entry.getKey())
					.add("ranking", ranking(entry.getValue(), scores.values())).add(valueTag, number(entry.getValue()))
					.close("player");
		return reply;
	}

	Reply gameStandings(Element request) {
		Account account = session(request);
		// Also answers for unplayed games, where every score is 0 and every user ranks 1.
		return standings(gameScores(teamGame(account, text(request, "game_id"))), "score");
	}

	/** Each user's points over the played games whose month is given (all when null), and the games counted. */
	Map<String, double[]> totals(Integer month) {
		Map<String, double[]> totals = new LinkedHashMap<>();
		// A date shorter than 7 characters, or a non-numeric month, throws here, and handle
		// answers 400.
		for (Game game : games.values())
			if (game.played && (month == null || Integer.parseInt(game.date.substring(5, 7)) == month))
				for (Map.Entry<String, Double> score : gameScores(game).entrySet()) {
					// total[0] sums the user's scores and total[1] counts the games where the user
					// had a sheet, which can be fewer than the games played.
					double[] total = totals.computeIfAbsent(score.getKey(), u -> new double[2]);
					total[0] += score.getValue();
					total[1]++;
				}
		return totals;
	}

	Reply monthlyStandings(Element request) {
		session(request);
		int month = Integer.parseInt(required(request, "month"));
		Map<String, Double> averages = new LinkedHashMap<>();
		// A user appears only with at least one counted game, so the divisor is never zero. For
		// example, 7 points over 2 games shows 3.5, while 6 over 2 shows 3.
		totals(month).forEach((user, total) -> averages.put(user, total[0] / total[1]));
		return standings(averages, "average");
	}

	Reply seasonLeader(Element request) {
		session(request);
		Map<String, Double> scores = new LinkedHashMap<>();
		// Uses the sum over all played games rather than an average, so users with more sheets
		// gain.
		totals(null).forEach((user, total) -> scores.put(user, total[0]));
		return standings(scores, "score");
	}
}
