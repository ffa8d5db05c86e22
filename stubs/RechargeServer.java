/*
 * Stand-in for the recharge gateway and report server that the app names (203.0.113.10:9344 and
 * 203.0.113.20:8292), which command the operators' machines and can't be had here. It listens on
 * 127.0.0.1 and is reached through the JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so the proxy hands it the whole URL. It holds one retailer account, given
 * at its start, and the child accounts, recharges, complaints and movements that requests create,
 * in memory; every reply is computed from the request and that state. Each request is logged as
 * "host:port command" on standard output.
 *
 * Start: java stubs/RechargeServer.java PORT MOBILE PIN USERTYPE BALANCE NEWS...
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RechargeServer {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

	/** A change of the account's balance: TOPUP, RECHARGE, TRANSFER (to a child) or REVERT (from one). */
	record Movement(LocalDate day, String type, long amount, long balanceAfter, String detail) {}

	record Recharge(String status, String number, String operator, long amount, String txnId,
			String rechargeId, String time) {}

	static String mobile, pin, userType, news;
	static long balance;
	static final Map<String, long[]> children = new LinkedHashMap<>();
	static final List<Movement> movements = new ArrayList<>();
	static final List<Recharge> recharges = new ArrayList<>();
	/** complaint id -> { recharge id, remarks } */
	static final Map<String, String[]> complaints = new LinkedHashMap<>();
	static int nextId = 1001;

	public static void main(String[] args) throws Exception {
		if (args.length < 6) {
			System.err.println("usage: java stubs/RechargeServer.java PORT MOBILE PIN USERTYPE BALANCE NEWS...");
			System.exit(2);
		}
		mobile = args[1];
		pin = args[2];
		userType = args[3];
		move("TOPUP", Long.parseLong(args[4]), "Opening balance");
		news = String.join(" ", List.of(args).subList(5, args.length));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", RechargeServer::handle);
		server.start();
		System.out.println("RechargeServer listening on 127.0.0.1:" + args[0]);
	}

	static void handle(HttpExchange exchange) {
		try (exchange) {
			URI uri = exchange.getRequestURI();
			Map<String, String> q = query(uri.getRawQuery());
			String path = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
			String reply;
			synchronized (RechargeServer.class) {
				reply = path.equals("SmsRechargeRequest") ? request(q.get("Mob"), q.getOrDefault("message", ""))
						: report(path, q);
			}
			System.out.println(uri.getHost() + ":" + uri.getPort() + " " + path + " "
					+ q.getOrDefault("message", "").split(" ")[0]);
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static void move(String type, long amount, String detail) {
		balance += type.equals("TOPUP") || type.equals("REVERT") ? amount : -amount;
		movements.add(new Movement(LocalDate.now(), type, amount, balance, detail));
	}

	static String request(String mob, String message) {
		if (!mobile.equals(mob)) {
			return "Invalid Mobile Number";
		}
		String[] w = message.trim().split("\\s+");
		String command = w[0];
		if (command.equals("Auth")) {
			return w.length == 2 && w[1].equals(pin) ? "True," + userType + "," + balance : "False,Invalid PIN";
		}
		if (command.equals("Chgpin")) {
			if (w.length != 3 || !w[1].equals(pin)) {
				return "Invalid old PIN";
			}
			pin = w[2];
			return "New PIN of MobileNo " + mobile + " is " + pin;
		}
		if (w.length < 2 || !w[w.length - 1].equals(pin)) {
			return "Invalid PIN";
		}
		int n = w.length - 2; // arguments between the command and the PIN
		switch (command + "/" + n) {
		case "Rr/3", "DTH/3", "Stv/3", "PP/3", "BP/3":
			return recharge(w[1], w[2], Long.parseLong(w[3]));
		case "Bal/0":
			return "Your balance is " + balance;
		case "CHKBAL/1":
			return children.containsKey(w[1]) ? "Balance of " + w[1] + " is " + children.get(w[1])[0]
					: "User " + w[1] + " not found";
		case "TFR/2", "RET/2": {
			long[] child = children.get(w[1]);
			long amount = Long.parseLong(w[2]);
			boolean transfer = command.equals("TFR");
			if (child == null) {
				return "User " + w[1] + " not found";
			}
			if (amount > (transfer ? balance : child[0])) {
				return "Insufficient balance";
			}
			child[0] += transfer ? amount : -amount;
			move(transfer ? "TRANSFER" : "REVERT", amount, w[1]);
			return (transfer ? "Transferred " + amount + " to " : "Reverted " + amount + " from ") + w[1]
					+ "</br>Your balance : " + balance + "</br>" + w[1] + " balance : " + child[0];
		}
		case "Reg/2":
			if (children.containsKey(w[2])) {
				return "User " + w[2] + " already exists";
			}
			children.put(w[2], new long[] { 0 });
			return "User " + w[1] + " created with mobile " + w[2];
		case "Status/1":
			for (int i = recharges.size() - 1; i >= 0; i--) {
				Recharge r = recharges.get(i);
				if (r.number.equals(w[1])) {
					return "Mobile : " + r.number + "</br>Status : " + r.status + "</br>Amount : " + r.amount
							+ "</br>Transaction ID : " + r.txnId + "</br>Date : " + r.time;
				}
			}
			return "No recharge found for " + w[1];
		case "com/2":
			for (Recharge r : recharges) {
				if (w[1].equals(r.rechargeId)) {
					String id = "C" + nextId++;
					complaints.put(id, new String[] { w[1], w[2] });
					return "Complaint registered for Recharge ID " + w[1] + "</br>Complaint ID : " + id;
				}
			}
			return "Recharge ID " + w[1] + " not found";
		case "comstatus/1":
			for (Map.Entry<String, String[]> c : complaints.entrySet()) {
				if (c.getKey().equals(w[1]) || c.getValue()[0].equals(w[1])) {
					return "Complaint ID : " + c.getKey() + "</br>Recharge ID : " + c.getValue()[0]
							+ "</br>Remarks : " + c.getValue()[1] + "</br>Status : Pending";
				}
			}
			return "No complaint found for " + w[1];
		case "NEWS/0":
			return news;
		case "Last25/0": {
			StringBuilder sb = new StringBuilder();
			for (int i = recharges.size() - 1; i >= Math.max(0, recharges.size() - 25); i--) {
				Recharge r = recharges.get(i);
				sb.append(r.status).append('*').append(r.number).append('*').append(r.operator).append('*')
						.append(r.amount).append('*').append(r.txnId);
				if (r.rechargeId != null) {
					sb.append('*').append(r.rechargeId).append('*').append(r.time).append("*GPRSAPP");
				}
				sb.append("||");
			}
			return sb.append("Total : ").append(Math.min(25, recharges.size())).toString();
		}
		default:
			return "Invalid command";
		}
	}

	static String recharge(String operator, String number, long amount) {
		String txnId = "T" + nextId++;
		String time = LocalDateTime.now().format(TIME);
		if (amount <= 0 || amount > balance) {
			recharges.add(new Recharge("Failed", number, operator, amount, txnId, null, time));
			return "Recharge Failed</br>Insufficient balance</br>Transaction ID : " + txnId;
		}
		String rechargeId = "R" + nextId++;
		recharges.add(new Recharge("Success", number, operator, amount, txnId, rechargeId, time));
		move("RECHARGE", amount, operator + " " + number);
		return "Recharge Successful</br>Operator : " + operator + "</br>Number : " + number + "</br>Amount : "
				+ amount + "</br>Transaction ID : " + txnId + "</br>Recharge ID : " + rechargeId
				+ "</br>Balance : " + balance;
	}

	/** Report rows: records separated by "||", fields by "*". */
	static String report(String path, Map<String, String> q) {
		String user = q.getOrDefault("user", q.get("username"));
		if (!mobile.equals(user)) {
			return "";
		}
		LocalDate from = day(q.get("fromDate"), LocalDate.MIN), to = day(q.get("toDate"), LocalDate.MAX);
		StringBuilder sb = new StringBuilder();
		switch (path) {
		case "myDailyStatement":
			return ledger(LocalDate.now());
		case "myDetailStatement":
			movements.stream().map(Movement::day).distinct()
					.filter(d -> !d.isBefore(from) && !d.isAfter(to)).forEach(d -> sb.append(ledger(d)));
			return sb.toString();
		case "RechargeReport":
			for (Recharge r : recharges) {
				LocalDate d = LocalDate.parse(r.time.substring(0, 10), DAY);
				if (!d.isBefore(from) && !d.isAfter(to)) {
					sb.append(r.time).append('*').append(r.number).append('*').append(r.operator).append('*')
							.append(r.amount).append('*').append(r.status).append('*').append(r.txnId).append("||");
				}
			}
			return sb.toString();
		case "Credit_Detail":
		case "myBalanceUpdate":
			for (Movement m : movements) {
				if (m.type.equals(path.equals("Credit_Detail") ? "REVERT" : "TOPUP")) {
					sb.append(m.day.format(DAY)).append('*').append(m.detail).append('*').append(m.amount)
							.append('*').append(m.balanceAfter).append("||");
				}
			}
			return sb.toString();
		default:
			return "";
		}
	}

	static LocalDate day(String text, LocalDate none) {
		return text == null || text.isBlank() ? none : LocalDate.parse(text.trim(), DAY);
	}

	/** Date, opening, closing, recharge -, payment +, payment -, revert +, revert -, refund +, refund -. */
	static String ledger(LocalDate day) {
		long open = 0, close;
		long[] sums = new long[4]; // RECHARGE, TOPUP, TRANSFER, REVERT
		List<String> types = List.of("RECHARGE", "TOPUP", "TRANSFER", "REVERT");
		for (Movement m : movements) {
			if (m.day.isBefore(day)) {
				open = m.balanceAfter;
			} else if (m.day.equals(day)) {
				sums[types.indexOf(m.type)] += m.amount;
			}
		}
		close = open - sums[0] + sums[1] - sums[2] + sums[3];
		return day.format(DAY) + "*" + open + "*" + close + "*" + sums[0] + "*" + sums[1] + "*" + sums[2] + "*"
				+ sums[3] + "*0*0*0||";
	}
}
