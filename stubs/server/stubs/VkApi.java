// Stand-in for the VK API calls the app makes (wall.get.xml, wall.addLike.xml,
// wall.deleteLike.xml), answering in VK's XML, and for the photo server whose addresses it hands
// out. Its wall is one it makes itself: POSTS posts, newest first; every fifth post has no photo
// and the post at offset 7 repeats the photo before it. Each access token stands for one user,
// whose likes and reposts change the counts.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class VkApi {
	static final String API_HOST = "api.vk.com";
	static final String PHOTO_HOST = "pp.vk.me";
	static final int POSTS = 30;
	private static final int FIRST_ID = 3000;

	private final Map<Integer, Set<String>> likes = new HashMap<>();
	private final Map<Integer, Set<String>> reposts = new HashMap<>();

	void handle(HttpExchange exchange, String host) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (host.equals(PHOTO_HOST)) {
			// Any path ending in .jpg gets a generated picture, where VK's photo server would
			// answer 404 for a photo it does not hold.
			if (path.endsWith(".jpg"))
				StubServers.send(exchange, 200, "image/jpeg", StubServers.jpeg(path, 320, 240));
			else
				StubServers.send(exchange, 404, "text/plain", "no such photo");
			return;
		}
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String token = query.get("access_token");
		String reply;
		// Any non-empty access_token is accepted and stands for a user of its own, unlike VK,
		// which rejects a token it did not issue.
		if (token == null || token.isEmpty())
			reply = error(5, "User authorization failed: no access_token passed.");
		else if (path.equals("/method/wall.get.xml"))
			reply = wall(token, Integer.parseInt(query.getOrDefault("offset", "0")),
					Integer.parseInt(query.getOrDefault("count", "20")));
		else if (path.equals("/method/wall.addLike.xml") || path.equals("/method/wall.deleteLike.xml")) {
			int id = parse(query.get("post_id"));
			if (offsetOf(id) < 0)
				reply = error(100, "One of the parameters specified was missing or invalid: post_id");
			else {
				if (path.endsWith("addLike.xml")) {
					users(likes, id).add(token);
					if ("1".equals(query.get("repost")))
						users(reposts, id).add(token);
				} else
					users(likes, id).remove(token);
				reply = "<response><likes>" + likeCount(id) + "</likes></response>";
			}
		} else
			reply = error(3, "Unknown method passed");
		StubServers.send(exchange, 200, "text/xml; charset=utf-8",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + reply);
	}

	/**
	 * owner_id and domain are ignored, so every caller gets this same wall, and count is not
	 * capped at 100 as VK caps it.
	 */
	private String wall(String token, int offset, int count) {
		StringBuilder xml = new StringBuilder("<response>\n<count>" + POSTS + "</count>\n");
		for (int k = offset; k < Math.min(POSTS, offset + count); k++) {
			int id = FIRST_ID - k;
			xml.append("<post>\n<id>").append(id).append("</id>\n<post_type>post</post_type>\n<text>Пост ").append(id).append("</text>\n");
			if (k % 5 != 4) {
				String photo = "http://" + PHOTO_HOST + "/c1/wall" + (k == 7 ? id + 1 : id) + ".jpg";
				xml.append("<attachments>\n<attachment>\n<type>photo</type>\n<photo>\n<pid>").append(id)
						.append("</pid>\n<src>").append(photo.replace("/wall", "/s_wall"))
						.append("</src>\n<src_big>").append(photo).append("</src_big>\n</photo>\n</attachment>\n</attachments>\n");
			}
			xml.append("<comments>\n<count>").append(id % 13).append("</count>\n</comments>\n");
			xml.append("<likes>\n<count>").append(likeCount(id)).append("</count>\n<user_likes>")
					.append(users(likes, id).contains(token) ? 1 : 0)
					.append("</user_likes>\n<can_like>1</can_like>\n<can_publish>1</can_publish>\n</likes>\n");
			xml.append("<reposts>\n<count>").append(users(reposts, id).size()).append("</count>\n<user_reposted>")
					.append(users(reposts, id).contains(token) ? 1 : 0).append("</user_reposted>\n</reposts>\n</post>\n");
		}
		return xml.append("</response>").toString();
	}

	private int likeCount(int id) {
		return id % 40 + 2 + users(likes, id).size();
	}

	private static int offsetOf(int id) {
		int offset = FIRST_ID - id;
		return offset >= 0 && offset < POSTS ? offset : -1;
	}

	private synchronized Set<String> users(Map<Integer, Set<String>> map, int id) {
		return map.computeIfAbsent(id, key -> new HashSet<>());
	}

	private static String error(int code, String message) {
		return "<error>\n<error_code>" + code + "</error_code>\n<error_msg>" + message + "</error_msg>\n</error>";
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Later values of a repeated name win, as on a PHP server. */
	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return query;
	}
}
