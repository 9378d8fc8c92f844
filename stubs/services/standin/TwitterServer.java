// Stand-in for Twitter's API, OAuth 1.0a and REST 1.1 (the service is not rebuilt here): a small
// HTTP server on 127.0.0.1 at an ephemeral port. It issues request and access tokens, takes the
// status update with its image and records the posted text and the image's byte count.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class TwitterServer {
  private final HttpServer server;
  private final Set<String> requestTokens = ConcurrentHashMap.newKeySet();
  private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
  private final AtomicInteger issued = new AtomicInteger();
  public volatile String postedText;
  public volatile int postedImageBytes = -1;

  public TwitterServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Any caller gets a request token, whereas Twitter requires the request to be signed with a
    // registered consumer key.
    handle("/oauth/request_token", ex -> answer(ex, 200, token(requestTokens, "request") + "&oauth_callback_confirmed=true"));
    handle("/oauth/access_token", ex -> {
      // a request token is exchanged once
      String requestToken = signedWith(ex, requestTokens);
      if (requestToken != null && requestTokens.remove(requestToken)) {
        answer(ex, 200, token(accessTokens, "access") + "&user_id=1&screen_name=player");
      } else {
        answer(ex, 401, "Invalid request token.");
      }
    });
    handle("/1.1/statuses/update_with_media.json", this::update);
    server.start();
  }

  // http://127.0.0.1:PORT, without a trailing slash
  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private void handle(String path, HttpHandler handler) {
    server.createContext(path, ex -> {
      try {
        handler.handle(ex);
      } catch (Exception e) {
        e.printStackTrace();
        answer(ex, 500, "error");
      }
    });
  }

  private String token(Set<String> tokens, String kind) {
    String token = kind + "-" + issued.incrementAndGet();
    tokens.add(token);
    return "oauth_token=" + token + "&oauth_token_secret=" + token + "-secret";
  }

  // the issued token that signs the request, or null
  private static String signedWith(HttpExchange ex, Set<String> tokens) {
    // Only the token named in the header is matched; the OAuth signature, nonce and timestamp that
    // Twitter verifies are never checked here.
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    for (String token : tokens) {
      if (auth != null && auth.contains("oauth_token=\"" + token + "\"")) {
        return token;
      }
    }
    return null;
  }

  // multipart form: status (UTF-8 text) and media[] (the image)
  private void update(HttpExchange ex) throws IOException {
    if (signedWith(ex, accessTokens) == null) {
      answer(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
      return;
    }
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
    String text = null;
    int imageBytes = -1;
    for (String part : body.split(Pattern.quote(boundary))) {
      int start = part.indexOf("\r\n\r\n");
      if (start < 0 || part.startsWith("--")) {
        continue;
      }
      String head = part.substring(0, start);
      String content = part.substring(start + 4, part.length() - 2);
      if (head.contains("name=\"status\"")) {
        text = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
      } else if (head.contains("name=\"media[]\"")) {
        imageBytes = content.length();
      }
    }
    if (text == null || imageBytes <= 0) {
      answer(ex, 400, "{\"errors\":[{\"code\":44,\"message\":\"status and media[] are required.\"}]}");
      return;
    }
    postedText = text;
    postedImageBytes = imageBytes;
    answer(ex, 200, "{\"id\":" + issued.incrementAndGet() + ",\"text\":" + org.json.JSONObject.quote(text) + "}");
  }

  private static void answer(HttpExchange ex, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
