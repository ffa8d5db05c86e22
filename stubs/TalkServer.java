/*
 * Stand-in for the chat server that the app names (talk.google.com:5222, service gmail.com), which
 * can't be had here: a small XMPP server on 127.0.0.1:5222 for the domain gmail.com. No Debian XMPP
 * server takes the login that Smack 3.2.1 sends (the whole "name@gmail.com" as both SASL
 * authorization and authentication id). It does what Smack 3.2.1 needs and no more: the stream and
 * its features without TLS, SASL PLAIN against the accounts given at its start, resource binding
 * and the session, an empty roster, presence taken in, and chat messages routed to the logged-in
 * users they are addressed to (bare or full address), with the sender's full address as "from".
 * The app reaches it through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 *
 * Start: java stubs/TalkServer.java ADDRESS:PASSWORD...
 */
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class TalkServer {

	static final String DOMAIN = "gmail.com";
	static final Map<String, String> accounts = new HashMap<>();
	/** Logged-in sessions by full address. */
	static final Map<String, Session> sessions = new ConcurrentHashMap<>();

	record Element(String name, String ns, Map<String, String> attrs, StringBuilder text, List<Element> children) {
		Element child(String childName) {
			return children.stream().filter(c -> c.name.equals(childName)).findFirst().orElse(null);
		}
	}

	public static void main(String[] args) throws IOException {
		for (String account : args) {
			int colon = account.indexOf(':');
			accounts.put(account.substring(0, colon).toLowerCase(), account.substring(colon + 1));
		}
		ServerSocket server = new ServerSocket(5222, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("TalkServer listening on 127.0.0.1:5222 for " + accounts.keySet());
		while (true) {
			Socket socket = server.accept();
			new Thread(new Session(socket)).start();
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	static class Session implements Runnable {
		final Socket socket;
		final Writer out;
		String bare, full;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized void send(String xml) throws IOException {
			out.write(xml);
			out.flush();
		}

		public void run() {
			try (socket) {
				XMLStreamReader in = XMLInputFactory.newInstance().createXMLStreamReader(socket.getInputStream(), "UTF-8");
				while (in.hasNext()) {
					int event = in.next();
					if (event == XMLStreamConstants.START_ELEMENT && in.getLocalName().equals("stream")) {
						send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
								+ " from='" + DOMAIN + "' id='" + Integer.toHexString(hashCode()) + "' version='1.0'>"
								+ "<stream:features>" + (bare == null
										? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
										: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
								+ "</stream:features>");
					} else if (event == XMLStreamConstants.START_ELEMENT) {
						handle(read(in));
					} else if (event == XMLStreamConstants.END_ELEMENT && in.getLocalName().equals("stream")) {
						send("</stream:stream>");
						break;
					}
				}
			} catch (IOException | XMLStreamException e) {
				System.out.println("closed " + full + ": " + e.getMessage());
			} finally {
				if (full != null) {
					sessions.remove(full);
				}
			}
		}

		/** Reads the element whose start the reader stands on, with its children, up to its end. */
		Element read(XMLStreamReader in) throws XMLStreamException {
			Map<String, String> attrs = new HashMap<>();
			for (int i = 0; i < in.getAttributeCount(); i++) {
				attrs.put(in.getAttributeLocalName(i), in.getAttributeValue(i));
			}
			Element e = new Element(in.getLocalName(), in.getNamespaceURI(), attrs, new StringBuilder(), new ArrayList<>());
			for (int event = in.next(); event != XMLStreamConstants.END_ELEMENT; event = in.next()) {
				if (event == XMLStreamConstants.START_ELEMENT) {
					e.children.add(read(in));
				} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
					e.text.append(in.getText());
				}
			}
			return e;
		}

		void handle(Element e) throws IOException {
			String id = escape(e.attrs.getOrDefault("id", ""));
			if (e.name.equals("auth")) {
				// PLAIN: authorization id, NUL, authentication id, NUL, password
				String[] plain = new String(Base64.getDecoder().decode(e.text.toString().trim()), StandardCharsets.UTF_8).split("\0");
				String user = plain.length == 3 ? plain[1].toLowerCase() : "";
				user = user.contains("@") ? user : user + "@" + DOMAIN;
				if (plain.length == 3 && plain[2].equals(accounts.get(user))) {
					bare = user;
					System.out.println("login " + bare);
					send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
				} else {
					System.out.println("refused " + user);
					send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
				}
			} else if (bare == null) {
				send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				socket.close();
			} else if (e.name.equals("iq") && (e.attrs.get("type").equals("get") || e.attrs.get("type").equals("set"))) {
				Element query = e.children.isEmpty() ? null : e.children.get(0);
				if (query != null && query.name.equals("bind")) {
					Element resource = query.child("resource");
					full = bare + "/" + (resource == null ? "Smack" : resource.text.toString().trim());
					sessions.put(full, this);
					send("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
							+ escape(full) + "</jid></bind></iq>");
				} else if (query != null && query.name.equals("session")) {
					send("<iq type='result' id='" + id + "'/>");
				} else if (query != null && query.ns.equals("jabber:iq:roster")) {
					send("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:roster'/></iq>");
				} else {
					send("<iq type='error' id='" + id + "'><error type='cancel'><service-unavailable"
							+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
				}
			} else if (e.name.equals("message") && e.attrs.containsKey("to")) {
				String to = e.attrs.get("to");
				Element body = e.child("body");
				String xml = "<message from='" + escape(full) + "' to='" + escape(to) + "' type='"
						+ escape(e.attrs.getOrDefault("type", "normal")) + "' id='" + id + "'>"
						+ (body == null ? "" : "<body>" + escape(body.text.toString()) + "</body>") + "</message>";
				for (Session s : sessions.values()) {
					if (to.equalsIgnoreCase(s.full) || to.equalsIgnoreCase(s.bare)) {
						s.send(xml);
					}
				}
			}
			// presence is taken in
		}
	}
}
