// Stand-in for the maker's backend server, which cannot be had: a small HTTP server on 127.0.0.1
// that the app's native core talks to (plain JSON over HTTP, the API shared with the core). It
// serves login (e-mail and password, SMS codes), signup, the customer and logout, products, chapters,
// categories, featured pages, the customer's list, bookmarks, pauses and events, news, radio, vouchers,
// digital licences (listed, exchanged within the customer's bundle), an unpaid app-store side, a refusing licence server, and the media under /media/ (made by Media).
package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private static final int NONE = 0, OPTIONAL = 1, REQUIRED = 2;
    private static final ObjectNode EMPTY = Store.JSON.createObjectNode();

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> mediaCache = new ConcurrentHashMap<>();

    /** A response other than a 200 JSON body. */
    record Resp(int status, String type, byte[] body) {}

    /**
     * A refused request. With a key (one the app maps to its own text, e.g. "loginFail") it is
     * answered 200 {"success": false, "message": key, "text": message}, as the app expects of the
     * backend; with the key REASON, 200 {"success": false, "error": {"message": message}}, whose
     * text the app shows as it is; without one, with a non-2xx status and {"message": text}.
     */
    static final String REASON = "reason";

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String key;

        ApiError(int status, String message) {
            this(status, null, message);
        }

        ApiError(int status, String key, String message) {
            super(message);
            this.status = status;
            this.key = key;
        }
    }

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, Pattern pattern, int auth, Handler handler) {}

    /** One request: path parameters, query, JSON body, the customer of the bearer token (if any) and the base URL it came to. */
    private static final class Req {
        String method, token, base;
        HttpExchange exchange;
        final List<String> params = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        ObjectNode body = EMPTY, customer;

        long param(int i) {
            try {
                return Long.parseLong(params.get(i));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "notFound", "Item não encontrado.");
            }
        }

        long customerId() {
            return customer.path("customerId").asLong();
        }

        String text(String key) {
            return body.path(key).asText("").trim();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 18080;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else if (System.getenv("BRISATIA_SERVER_URL") != null && !System.getenv("BRISATIA_SERVER_URL").isBlank()) {
            int fromUrl = URI.create(System.getenv("BRISATIA_SERVER_URL").trim()).getPort();
            if (fromUrl > 0) port = fromUrl;
        }
        if (!java.nio.file.Files.isRegularFile(Store.seedPath())) {
            System.err.println("seed not found: " + Store.seedPath().toAbsolutePath() + " (run from the project root or set -Dstubserver.seed=<file>)");
            System.exit(1);
        }
        BackendServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("backend stand-in listening on " + server.baseUrl());
    }

    /** Starts a server on 127.0.0.1:port (0: any free port) with a fresh copy of the seed state. */
    public static BackendServer start(int port) throws IOException {
        return start(port, Store.seedPath());
    }

    public static BackendServer start(int port, Path seed) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new BackendServer(new Store(seed), port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private BackendServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        routes();
        http.createContext("/", this::handle);
        http.start();
    }

    private void on(String method, String path, int auth, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), auth, handler));
    }

    private static ObjectNode obj() {
        return Store.JSON.createObjectNode();
    }

    private static ObjectNode pair(String key1, JsonNode value1, String key2, JsonNode value2) {
        ObjectNode out = obj();
        out.set(key1, value1);
        out.set(key2, value2);
        return out;
    }

    private static ObjectNode list(List<? extends JsonNode> items) {
        ObjectNode out = obj();
        out.putArray("list").addAll(items);
        return out;
    }

    /** The page of a list: offset, or page (from 1) and limit (20 when a page is asked without one); all when neither is given. */
    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int limit = q.containsKey("limit") ? Math.max(0, Integer.parseInt(q.get("limit"))) : q.containsKey("page") ? 20 : Integer.MAX_VALUE;
        long offset = q.containsKey("offset") ? Math.max(0, Long.parseLong(q.get("offset")))
                : q.containsKey("page") ? (Math.max(1, Long.parseLong(q.get("page"))) - 1L) * limit : 0;
        return all.subList((int) Math.min(offset, all.size()), (int) Math.min((long) all.size(), offset + limit));
    }

    private JsonNode need(Map<Long, ? extends JsonNode> map, long id, String message) {
        JsonNode value = map.get(id);
        if (value == null) throw new ApiError(404, "notFound", message);
        return value;
    }

    private ObjectNode login(ObjectNode customer) {
        String token = store.newToken();
        store.tokens.put(token, customer.path("customerId").asLong());
        return obj().set("customer", store.customer(customer, token));
    }

    private void routes() {
        // ----- customer -----
        on("POST", "/v1/customer/login", NONE, r -> {
            ObjectNode c = store.customerByEmail(r.text("email"));
            if (c == null || !c.path("password").asText().equals(r.body.path("password").asText()))
                throw new ApiError(401, "loginFail", "E-mail ou senha inválidos.");
            return login(c);
        });
        on("POST", "/v1/customer/login/sms/start", NONE, r -> {
            ObjectNode c = store.customerByPhone(r.text("phone"));
            if (c == null) throw new ApiError(404, "userNotFound", "Telefone não cadastrado.");
            String phone = Store.digits(r.text("phone")), code = store.newSmsCode(), message = "Seu código: " + code;
            store.smsCodes.put(phone, code);
            store.smsOutbox.computeIfAbsent(phone, k -> new ArrayList<>()).add(message);
            System.out.println("[SMS para +" + phone + "] " + message);
            return obj();
        });
        on("POST", "/v1/customer/login/sms/validate", NONE, r -> {
            String phone = Store.digits(r.text("phone")), code = store.smsCodes.get(phone);
            ObjectNode c = store.customerByPhone(phone);
            if (c == null || code == null || !code.equals(r.text("code"))) throw new ApiError(401, "authFail", "Código inválido ou expirado.");
            store.smsCodes.remove(phone);
            return login(c);
        });
        on("GET", "/sms/outbox", NONE, r -> {
            if (Store.digits(r.query.get("phone")).isEmpty()) throw new ApiError(400, "Informe o telefone.");
            ObjectNode out = obj();
            out.putArray("messages").addAll(store.smsOutbox.getOrDefault(Store.digits(r.query.get("phone")), List.of()).stream()
                    .map(m -> Store.JSON.getNodeFactory().textNode(m)).toList());
            return out;
        });
        on("POST", "/v1/customer/signup", NONE, r -> {
            String name = r.text("name"), email = r.text("email"), password = r.body.path("password").asText(""), phone = r.text("phone");
            if (name.isEmpty() || email.isEmpty() || password.isEmpty()) throw new ApiError(400, "Preencha nome, e-mail e senha.");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "E-mail inválido.");
            if (password.length() < 6) throw new ApiError(400, "A senha deve ter pelo menos 6 caracteres.");
            if (store.customerByEmail(email) != null) throw new ApiError(409, "usedInOtherAccount", "Este e-mail já está cadastrado.");
            if (!phone.isEmpty() && store.customerByPhone(phone) != null) throw new ApiError(409, "usedInOtherAccount", "Este telefone já está cadastrado.");
            long id = store.customers.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1, now = System.currentTimeMillis();
            store.customers.put(id, obj().put("customerId", id).put("name", name).put("nickname", name.split("\\s+")[0])
                    .put("email", email).put("password", password).put("phone", phone).put("registerDate", now).put("createdAt", now));
            return obj();
        });
        on("GET", "/v1/customer", REQUIRED, r -> obj().set("customer", store.customer(r.customer, r.token)));
        on("POST", "/v1/customer/logout", REQUIRED, r -> {
            store.tokens.remove(r.token);
            return obj();
        });

        // ----- catalogue -----
        on("GET", "/v1/products", OPTIONAL, r -> {
            List<JsonNode> found = store.findProducts(r.query.get("criteria"), r.query);
            if (found == null) throw new ApiError(400, "Critério de busca desconhecido.");
            return list(page(found, r.query).stream().map(p -> store.product(p, r.base)).toList());
        });
        on("GET", "/v1/products/{catalogId}", OPTIONAL, r -> {
            long id = r.param(0);
            JsonNode p = need(store.products, id, "Conteúdo não encontrado.");
            return pair("product", store.product(p, r.base), "chapters", store.chapters(id, r.base));
        });
        on("GET", "/v1/products/{catalogId}/chapters", OPTIONAL, r -> {
            need(store.products, r.param(0), "Conteúdo não encontrado.");
            return obj().set("list", store.chapters(r.param(0), r.base));
        });
        on("GET", "/v1/products/{catalogId}/podcast-info", NONE, r -> {
            JsonNode p = need(store.products, r.param(0), "Conteúdo não encontrado.");
            if (!p.path("catalogType").asText().equals("podcast")) throw new ApiError(404, "notFound", "Este conteúdo não é um podcast.");
            return obj().put("info", p.path("podcastInfo").asText());
        });
        on("GET", "/v1/chapters/{chapterId}", OPTIONAL, r -> {
            ObjectNode c = (ObjectNode) need(store.chapters, r.param(0), "Capítulo não encontrado.");
            return pair("product", store.product(store.products.get(c.path("catalogId").asLong()), r.base), "chapter", store.chapter(c, r.base));
        });
        on("GET", "/v1/categories", NONE, r -> list(page(new ArrayList<>(store.categories.values()), r.query).stream()
                .map(c -> store.category(c, r.base)).toList()));
        on("GET", "/v1/featured/{pageLayoutId}", OPTIONAL, r -> store.featuredPage(need(store.featuredPages, r.param(0), "Página não encontrada."), r.base));
        on("GET", "/v1/carousels/{featuredDataId}", OPTIONAL, r -> list(page(store.blockProducts(need(store.featuredBlocks, r.param(0),
                "Carrossel não encontrado.")), r.query).stream().map(p -> store.product(p, r.base)).toList()));
        on("GET", "/v1/plans", NONE, r -> obj().set("list", store.suggestedPlans()));

        // ----- the customer's list, bookmarks, pauses, events -----
        on("GET", "/v1/my-products", REQUIRED, r -> list(page(store.account(r.customerId()).myProducts.stream()
                .filter(m -> r.query.get("listId") == null || m.path("listId").asText().equals(r.query.get("listId")))
                .map(m -> Store.record("MyProduct", m.deepCopy().set("product", store.product(store.products.get(m.path("catalogId").asLong()), r.base))))
                .toList(), r.query)));
        on("POST", "/v1/my-products", REQUIRED, r -> {
            long catalogId = r.body.path("catalogId").asLong(), listId = r.body.path("listId").asLong();
            need(store.products, catalogId, "Conteúdo não encontrado.");
            List<ObjectNode> mine = store.account(r.customerId()).myProducts;
            if (mine.stream().noneMatch(m -> m.path("catalogId").asLong() == catalogId && m.path("listId").asLong() == listId))
                mine.add(0, obj().put("id", store.newId()).put("catalogId", catalogId).put("listId", listId)
                        .put("source", r.body.path("source").asText("app")).put("createdAt", System.currentTimeMillis()));
            return obj().put("added", true);
        });
        on("DELETE", "/v1/my-products/{catalogId}", REQUIRED, r -> {
            long catalogId = r.param(0);
            boolean removed = store.account(r.customerId()).myProducts.removeIf(m -> m.path("catalogId").asLong() == catalogId
                    && (r.query.get("listId") == null || m.path("listId").asText().equals(r.query.get("listId"))));
            return obj().put("removed", removed);
        });
        on("GET", "/v1/bookmarks", REQUIRED, r -> list(page(store.account(r.customerId()).bookmarks.stream()
                .filter(b -> r.query.get("catalogId") == null || b.path("catalogId").asText().equals(r.query.get("catalogId"))).toList(), r.query)));
        on("POST", "/v1/bookmarks", REQUIRED, r -> {
            List<ObjectNode> bookmarks = store.account(r.customerId()).bookmarks;
            ObjectNode b = Store.record("LocalBookmark", r.body);
            long now = System.currentTimeMillis();
            ObjectNode old = bookmarks.stream().filter(x -> (b.path("remoteId").asLong() != 0 && x.path("remoteId").asLong() == b.path("remoteId").asLong())
                    || (!b.path("token").asText().isEmpty() && x.path("token").asText().equals(b.path("token").asText()))).findFirst().orElse(null);
            b.put("remoteId", old != null ? old.path("remoteId").asLong() : store.newId()).put("uploaded", true).put("updatedAt", now);
            if (b.path("createdAt").asLong() == 0) b.put("createdAt", old != null ? old.path("createdAt").asLong() : now);
            if (b.path("bookmarkedAt").asLong() == 0) b.put("bookmarkedAt", now);
            if (old != null) bookmarks.set(bookmarks.indexOf(old), b);
            else bookmarks.add(b);
            return obj().set("bookmark", b);
        });
        on("DELETE", "/v1/bookmarks/{remoteId}", REQUIRED, r -> {
            long id = r.param(0);
            if (!store.account(r.customerId()).bookmarks.removeIf(b -> b.path("remoteId").asLong() == id))
                throw new ApiError(404, "notFound", "Marcador não encontrado.");
            return obj();
        });
        on("POST", "/v1/pauses", REQUIRED, r -> {
            ObjectNode pause = Store.record("RemotePause", r.body);
            if (pause.path("catalogId").asLong() == 0) throw new ApiError(400, "Informe o conteúdo da pausa.");
            if (pause.path("pausedAt").asLong() == 0) pause.put("pausedAt", System.currentTimeMillis());
            String name = r.exchange.getRequestHeaders().getFirst("X-Device-Name"), device = r.exchange.getRequestHeaders().getFirst("X-Device-Id");
            if (!r.body.has("deviceName") && name != null) pause.put("deviceName", name);
            if (!r.body.has("deviceUniqueId") && device != null) pause.put("deviceUniqueId", device);
            Map<Long, ObjectNode> pauses = store.account(r.customerId()).pauses;
            ObjectNode old = pauses.get(pause.path("catalogId").asLong());
            if (old == null || old.path("pausedAt").asLong() <= pause.path("pausedAt").asLong()) pauses.put(pause.path("catalogId").asLong(), pause);
            return obj();
        });
        on("GET", "/v1/pauses/{catalogId}", REQUIRED, r -> {
            ObjectNode pause = store.account(r.customerId()).pauses.get(r.param(0));
            if (pause == null) throw new ApiError(404, "notFound", "Nenhuma pausa salva para este conteúdo.");
            return obj().set("pause", pause);
        });
        on("POST", "/v1/events", REQUIRED, r -> events(r, store.account(r.customerId()).events, false));
        on("POST", "/v1/consumption", REQUIRED, r -> events(r, store.account(r.customerId()).consumption, true));
        on("GET", "/v1/events", REQUIRED, r -> {
            Store.Account a = store.account(r.customerId());
            ObjectNode out = obj();
            out.putArray("events").addAll(a.events);
            out.putArray("consumption").addAll(a.consumption);
            return out;
        });
        on("POST", "/v1/push-token", REQUIRED, r -> {
            if (r.text("pushToken").isEmpty()) throw new ApiError(400, "Informe o token de notificação.");
            store.account(r.customerId()).pushToken = r.text("pushToken");
            return obj();
        });
        // the registered token, to read back
        on("GET", "/v1/push-token", REQUIRED, r -> obj().put("pushToken", store.account(r.customerId()).pushToken));

        // ----- news and radio -----
        on("GET", "/v1/news", OPTIONAL, r -> list(page(store.newsItems.values().stream()
                .filter(n -> r.query.get("channelId") == null || n.path("newsChannelId").asText().equals(r.query.get("channelId")))
                .filter(n -> r.query.get("query") == null || (n.path("title").asText() + " " + n.path("content").asText())
                        .toLowerCase(java.util.Locale.ROOT).contains(r.query.get("query").toLowerCase(java.util.Locale.ROOT)))
                .sorted((a, b) -> Long.compare(b.path("newsUpdatedAt").asLong(), a.path("newsUpdatedAt").asLong()))
                .toList(), r.query).stream().map(n -> store.newsItem(n, r.base)).toList()));
        on("GET", "/v1/news/{newsItemId}", OPTIONAL, r -> obj().set("newsItem", store.newsItem(need(store.newsItems, r.param(0), "Notícia não encontrada."), r.base)));
        on("GET", "/v1/news-channels", NONE, r -> list(page(new ArrayList<>(store.newsChannels.values()), r.query).stream()
                .map(c -> store.newsChannel(c, r.base)).toList()));
        on("GET", "/v1/my-news", REQUIRED, r -> list(page(store.account(r.customerId()).myNews.stream()
                .map(m -> Store.record("MyNewsItem", m.deepCopy().set("newsItem", store.newsItem(store.newsItems.get(m.path("newsItemId").asLong()), r.base))))
                .toList(), r.query)));
        on("POST", "/v1/my-news", REQUIRED, r -> {
            long id = r.body.path("newsItemId").asLong();
            need(store.newsItems, id, "Notícia não encontrada.");
            List<ObjectNode> mine = store.account(r.customerId()).myNews;
            if (mine.stream().noneMatch(m -> m.path("newsItemId").asLong() == id))
                mine.add(0, obj().put("id", store.newId()).put("newsItemId", id).put("createdAt", System.currentTimeMillis()));
            return obj().put("added", true);
        });
        on("DELETE", "/v1/my-news/{newsItemId}", REQUIRED, r -> {
            long id = r.param(0);
            return obj().put("removed", store.account(r.customerId()).myNews.removeIf(m -> m.path("newsItemId").asLong() == id));
        });
        on("GET", "/v1/radio/categories", NONE, r -> list(store.radioCategories.values().stream().map(c -> store.radioCategory(c, r.base)).toList()));
        on("GET", "/v1/radio/categories/{categoryId}", REQUIRED, r ->
                obj().set("category", store.radioCategory(need(store.radioCategories, r.param(0), "Categoria não encontrada."), r.base)));
        on("GET", "/v1/radio/categories/{categoryId}/channels", NONE, r -> {
            JsonNode category = need(store.radioCategories, r.param(0), "Categoria não encontrada.");
            ObjectNode out = obj();
            ArrayNode channels = out.putArray("channels"), products = out.putArray("products");
            store.radioChannels.values().stream().filter(c -> c.path("categoryId").asLong() == r.param(0)).forEach(c -> channels.add(store.radioChannel(c, r.base)));
            for (JsonNode id : category.path("productIds")) products.add(store.product(store.products.get(id.asLong()), r.base));
            return out;
        });

        // ----- vouchers, app store, licences -----
        on("GET", "/v1/vouchers/{code}", NONE, r -> {
            ObjectNode v = store.vouchers.get(r.params.get(0).toUpperCase());
            if (v == null || v.has("usedBy")) throw new ApiError(404, REASON, "Voucher inválido ou já utilizado.");
            return obj().set("voucher", Store.record("Voucher", v));
        });
        on("POST", "/v1/vouchers/{code}/use", REQUIRED, r -> {
            ObjectNode v = store.vouchers.get(r.params.get(0).toUpperCase());
            if (v == null) throw new ApiError(404, REASON, "Voucher inválido.");
            if (v.has("usedBy")) throw new ApiError(409, REASON, "Este voucher já foi utilizado.");
            long planId = v.path("subscriptionPlanId").asLong(), askedPlan = r.body.path("subscriptionPlanId").asLong();
            long askedCustomer = r.body.path("customerId").asLong();
            if (askedPlan != 0 && askedPlan != planId) throw new ApiError(400, REASON, "Este voucher não vale para o plano escolhido.");
            if (askedCustomer != 0 && askedCustomer != r.customerId()) throw new ApiError(403, REASON, "O voucher deve ser usado pela conta conectada.");
            JsonNode plan = need(store.plans, planId, "Plano não encontrado.");
            long now = System.currentTimeMillis();
            r.customer.set("subscription", obj().put("id", store.newId()).put("planId", planId).put("planName", plan.path("name").asText())
                    .put("customerCluster", "voucher").put("lifecycle", "active").put("gatewayName", "voucher").put("recurrence", 30)
                    .put("recurrenceType", "day").put("planPaymentMethod", "voucher").put("price", 0.0).put("planCurrency", plan.path("currency").asText())
                    .put("autoRenew", false).put("expireDate", now + 30 * Store.DAY).put("creditCardExpireDate", ""));
            r.customer.put("totalSubscriptions", r.customer.path("totalSubscriptions").asInt() + 1);
            v.put("usedBy", r.customerId()).put("usedAt", now);
            return obj();
        });
        on("GET", "/v1/licenses", REQUIRED, r -> list(page(store.licenses(r.customer, r.query), r.query)));
        on("POST", "/v1/licenses/{licenseId}/exchange", REQUIRED, r -> {
            String refused = store.exchangeLicense(r.customer, r.param(0), r.body.path("catalogId").asLong());
            if (refused != null) throw new ApiError(409, refused);
            return obj().set("customer", store.customer(r.customer, r.token));
        });
        on("POST", "/v1/subscriptions/google-iab", REQUIRED, r -> {
            throw new ApiError(402, "invalidPayment", "Pagamento não confirmado.");
        });
        on("POST", "/v1/findaway/session", REQUIRED, r -> {
            throw new ApiError(403, "accessDenied", "Licença recusada.");
        });
        on("POST", "/v1/findaway/licence", REQUIRED, r -> {
            throw new ApiError(403, "accessDenied", "Licença recusada.");
        });

        // ----- pages and media -----
        on("GET", "/faq", NONE, r -> {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang=\"pt-BR\"><head><meta charset=\"UTF-8\"><title>Perguntas frequentes</title></head><body><h1>Perguntas frequentes</h1>");
            for (JsonNode f : store.seed.path("faq"))
                html.append("<h2>").append(Media.esc(f.path("q").asText())).append("</h2><p>").append(Media.esc(f.path("a").asText())).append("</p>");
            return new Resp(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
        on("GET", "/media/(.+)", NONE, r -> media(r.params.get(0)));
        // A featured video section's page: the uPlay item the video shows
        on("GET", "/videos/{catalogId}", NONE, r -> {
            JsonNode p = need(store.products, r.param(0), "Vídeo não encontrado.");
            return page(p.path("title").asText(), "<h1>" + Media.esc(p.path("title").asText()) + "</h1><p>" + Media.esc(p.path("synopsis").asText()) + "</p>");
        });

        // ----- the web pages of the app's popups (posted with the customer's token) -----
        on("POST", "/backend/viewPricingPage", OPTIONAL, r -> {
            long chosen = r.query.containsKey("planId") ? Long.parseLong(r.query.get("planId")) : 0;
            StringBuilder html = new StringBuilder("<h1>Assine</h1>");
            if (r.customer != null && Store.subscriptionActive(r.customer))
                html.append("<p>Você já assina o ").append(Media.esc(r.customer.path("subscription").path("planName").asText())).append(".</p>");
            for (JsonNode p : store.suggestedPlans()) {
                long planId = p.path("planId").asLong();
                html.append(planId == chosen ? "<section class=\"chosen\">" : "<section>").append("<h2>").append(Media.esc(p.path("name").asText())).append("</h2><p>")
                        .append(p.path("currency").asText()).append(' ').append(String.format(java.util.Locale.ROOT, "%.2f", p.path("price").asDouble())).append("</p>");
                if (p.path("trialPeriod").asInt() > 0) html.append("<p>").append(p.path("trialPeriod").asInt()).append(" dias grátis</p>");
                html.append("<form method=\"post\" action=\"/backend/checkout\"><input type=\"hidden\" name=\"token\" value=\"")
                        .append(Media.esc(r.token == null ? "" : r.token)).append("\"><input type=\"hidden\" name=\"planId\" value=\"").append(planId)
                        .append("\"><button>Assinar</button></form></section>");
            }
            return page("Planos", html.toString());
        });
        // the app store's side of a checkout: it never confirms a payment
        on("POST", "/backend/checkout", REQUIRED, r -> page("Pagamento", "<p>A loja de aplicativos não confirmou o pagamento. Nenhuma assinatura foi feita.</p>"));
        on("POST", "/backend/viewSubscriptionDetails", REQUIRED, r -> {
            JsonNode sub = r.customer.path("subscription");
            if (!Store.subscriptionActive(r.customer)) return page("Assinatura", "<p>Você não tem uma assinatura ativa.</p>");
            return page("Assinatura", "<h1>" + Media.esc(sub.path("planName").asText()) + "</h1><p>Válida até " + Store.date(sub.path("expireDate").asLong())
                    + "</p><p>Renovação automática: " + (sub.path("autoRenew").asBoolean() ? "sim" : "não") + "</p>");
        });
        on("POST", "/backend/viewCancelSubscription", REQUIRED, r -> {
            String text = store.customer(r.customer, r.token).path("cancelInstructions").asText();
            return page("Cancelar assinatura", "<p>" + Media.esc(text.isEmpty() ? "Você não tem uma assinatura ativa." : text) + "</p>");
        });
        // the terms of use and the privacy policy (the voucher screen's links)
        on("GET", "/termosDeUso/", NONE, r -> page("Termos de uso", "<h1>Termos de uso</h1><p>" + Media.esc(store.seed.path("pages").path("terms").asText()) + "</p>"));
        on("GET", "/privacidade/", NONE, r -> page("Política de privacidade", "<h1>Política de privacidade</h1><p>" + Media.esc(store.seed.path("pages").path("privacy").asText()) + "</p>"));
    }

    /** A small HTML page of the web popups. */
    private static Resp page(String title, String body) {
        String html = "<!DOCTYPE html><html lang=\"pt-BR\"><head><meta charset=\"UTF-8\"><title>" + Media.esc(title) + "</title></head><body>" + body + "</body></html>";
        return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private ObjectNode events(Req r, List<ObjectNode> into, boolean consumption) {
        if (!r.body.path("list").isArray()) throw new ApiError(400, "Informe a lista de eventos.");
        for (JsonNode e : r.body.path("list")) {
            ObjectNode event = Store.record("Event", e).put("processed", true);
            if (event.path("id").asLong() == 0) event.put("id", store.newId());
            into.add(event);
            JsonNode data = event.path("data");
            String catalogId = data.path("catalogId").asText(data.path("catalog_id").asText(data.path("catalog-id").asText("")));
            if (consumption && catalogId.matches("\\d+") && store.audience.containsKey(Long.parseLong(catalogId)))
                store.audience.merge(Long.parseLong(catalogId), 1L, Long::sum);
        }
        return obj();
    }

    /** /media/...: images (any path ending in a known image name; a WxH segment sets the size), audio, e-books. */
    private Resp media(String path) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        String name = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        if (file.endsWith(".png") && store.images.containsKey(name)) {
            int[] img = store.images.get(name);
            Matcher size = Pattern.compile("(?:^|/)(\\d{1,4})x(\\d{1,4})/").matcher(path);
            boolean sized = size.find();
            int w = sized ? Math.max(1, Math.min(2000, Integer.parseInt(size.group(1)))) : img[1];
            int h = sized ? Math.max(1, Math.min(2000, Integer.parseInt(size.group(2)))) : img[2];
            return new Resp(200, "image/png", mediaCache.computeIfAbsent(name + "@" + w + "x" + h, k -> Media.png(img[0], w, h)));
        }
        if (path.startsWith("audio/") && file.endsWith(".wav") && store.audio.containsKey(name)) {
            double[] a = store.audio.get(name);
            return new Resp(200, "audio/wav", mediaCache.computeIfAbsent(name, k -> Media.wav(a[0], a[1])));
        }
        if (path.startsWith("ebook/") && file.endsWith(".epub") && store.ebooks.containsKey(name))
            return new Resp(200, "application/epub+zip", store.ebooks.get(name));
        throw new ApiError(404, "Arquivo não encontrado.");
    }

    // ----- HTTP plumbing -----

    private void handle(HttpExchange ex) {
        Resp resp;
        try {
            resp = dispatch(ex);
        } catch (ApiError e) {
            resp = e.key == null ? error(e.status, e.getMessage())
                    : e.key.equals(REASON) ? json(200, obj().put("success", false).set("error", obj().put("message", e.getMessage())))
                    : json(200, obj().put("success", false).put("message", e.key).put("text", e.getMessage()));
        } catch (JsonProcessingException | NumberFormatException e) {
            resp = error(400, "Requisição inválida.");
        } catch (Exception e) {
            e.printStackTrace();
            resp = error(500, "Erro interno do servidor.");
        }
        try {
            send(ex, resp);
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
        if (!Boolean.getBoolean("stubserver.quiet")) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + resp.status());
    }

    private static Resp error(int status, String message) {
        return json(status, obj().put("message", message));
    }

    private static Resp json(int status, JsonNode body) {
        try {
            return new Resp(status, "application/json; charset=utf-8", Store.JSON.writeValueAsBytes(body));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Resp dispatch(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod().equals("HEAD") ? "GET" : ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Route route = null;
        Matcher matcher = null;
        boolean pathKnown = false;
        for (Route candidate : routes) {
            Matcher m = candidate.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (candidate.method.equals(method)) {
                route = candidate;
                matcher = m;
                break;
            }
        }
        if (route == null) throw pathKnown ? new ApiError(405, "Método não permitido.") : new ApiError(404, "Endereço não encontrado.");
        Req r = new Req();
        r.method = method;
        r.exchange = ex;
        for (int i = 1; i <= matcher.groupCount(); i++) r.params.add(URLDecoder.decode(matcher.group(i), StandardCharsets.UTF_8));
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!kv[0].isEmpty()) r.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            // a form the app's web popup posts (the customer's token among its fields)
            r.body = Store.JSON.createObjectNode();
            for (String pair : new String(raw, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (!kv[0].isEmpty()) r.body.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        } else if (raw.length > 0 && !new String(raw, StandardCharsets.UTF_8).isBlank()) {
            JsonNode body = Store.JSON.readTree(raw);
            if (!body.isObject()) throw new ApiError(400, "Requisição inválida.");
            r.body = (ObjectNode) body;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null && !r.text("token").isEmpty()) auth = "Bearer " + r.text("token");
        Object result;
        synchronized (store) {
            if (auth != null && auth.startsWith("Bearer ")) {
                Long id = store.tokens.get(auth.substring(7).trim());
                if (id != null) {
                    r.token = auth.substring(7).trim();
                    r.customer = store.customers.get(id);
                }
            }
            if (route.auth == REQUIRED && r.customer == null) throw new ApiError(401, "accessTokenInvalid", "Sessão inválida ou expirada. Entre novamente.");
            result = route.handler.handle(r);
        }
        return result instanceof Resp resp ? resp : json(200, (JsonNode) result);
    }

    /** Writes the response; media answer a single "Range: bytes=a-b" with 206. */
    private static void send(HttpExchange ex, Resp resp) throws IOException {
        byte[] body = resp.body();
        int status = resp.status(), from = 0, to = body.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean media = !resp.type().startsWith("application/json") && status == 200;
        if (media) ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = range == null || !media ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) from = Math.max(0, body.length - Integer.parseInt(m.group(2)));
            else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            status = 206;
        }
        ex.getResponseHeaders().set("Content-Type", resp.type());
        int length = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body, from, length);
        }
    }
}
