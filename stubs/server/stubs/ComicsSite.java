// Stand-in for the comics site the app browses (http://troll-face.ru). Any section address
// /<section>/ has PAGES pages at /<section>/<page>/, in the markup the app's parsers read: six
// strips a page, fewer on the last, a 404 past it. The strip images under /static/ are made here.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ComicsSite {
	static final String HOST = "troll-face.ru";
	static final int PAGES = 3;
	static final int PER_PAGE = 6;
	static final int LAST_PAGE_STRIPS = 4;
	private static final Pattern PAGE = Pattern.compile("/([a-z0-9]+)/(\\d+)/");

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher page = PAGE.matcher(path);
		int number = page.matches() ? Integer.parseInt(page.group(2)) : 0;
		if (path.startsWith("/static/comics/") && path.endsWith(".jpg"))
			StubServers.send(exchange, 200, "image/jpeg", StubServers.jpeg(path, 400, 300));
		else if (number >= 1 && number <= PAGES)
			StubServers.send(exchange, 200, "text/html; charset=utf-8", page(page.group(1), number));
		else
			StubServers.send(exchange, 404, "text/html; charset=utf-8", "<html><body>Страница не найдена</body></html>");
	}

	private String page(String section, int number) {
		StringBuilder html = new StringBuilder("<html>\n<head><title>Комиксы</title></head>\n<body>\n");
		int strips = number == PAGES ? LAST_PAGE_STRIPS : PER_PAGE;
		for (int n = 1; n <= strips; n++) {
			String name = section + "-" + number + "-" + n;
			html.append("<div class=\"item\">\n<img class=\"strip\" src=\"/static/comics/").append(name)
					.append(".jpg\" title=\"Комикс ").append(n).append(", страница ").append(number)
					.append("\" alt=\"").append(section).append("\"/>\n<div class=\"vote-counter\"><span class=\"vote_score\">")
					.append((name.hashCode() & 0x7f) + n).append("</span></div>\n</div>\n");
		}
		html.append("<div class=\"pages\"><a href=\"/").append(section).append("/1/\">1</a> <span class=\"threedots\">...</span> <a href=\"/")
				.append(section).append("/").append(PAGES).append("/\">").append(PAGES).append("</a></div>\n");
		return html.append("<script src=\"/static/site.js\"></script>\n</body>\n</html>\n").toString();
	}
}
