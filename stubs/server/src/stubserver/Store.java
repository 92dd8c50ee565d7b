// Stand-in for the maker's backend server, which cannot be had: the backend stand-in's state. It
// loads the seed (stubs/server/seed.json) anew at each start and keeps in memory what requests change
// (customers, tokens, SMS codes and outbox, lists, bookmarks, pauses, events, vouchers), and renders
// its records with the keys of the app's com.brisatia.domain records (field mFooBar -> key fooBar,
// dates as epoch milliseconds, every field present).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

final class Store {
    static final ObjectMapper JSON = new ObjectMapper();
    static final long DAY = 24L * 3600 * 1000;

    /** The records' fields in declaration order: key:kind, kinds J long, I int, D double, Z boolean, S String, T Date, M map, L list, R record. */
    private static final Map<String, String[]> SCHEMA = new HashMap<>();

    static {
        def("Customer", "customerId:J marketplace:S marketplaceId:J nickname:S name:S email:S facebookId:S hasSubscription:Z subscriptionCaption:S cancelInstructions:S token:S subscription:R:CustomerSubscription hasPlanChange:Z hasPurchasedLicenses:Z purchasedLicenses:L hasApple:Z hasGoogle:Z consolidatedAccessPackage:R:AccessPackage accessPackages:L:AccessPackage loginAdditionalData:R:CustomerLoginAdditionalData gender:S totalSubscriptions:I totalBillings:I totalPayments:I ltv:L:CustomerSubscriptionLtv registerDate:T bundleDigitalLicenses:L:SubscriptionAddon hasLicenses:Z licenses:L:License createdAt:T");
        def("CustomerSubscription", "id:J planId:J planName:S customerCluster:S lifecycle:S gatewayName:S recurrence:I recurrenceType:S planPaymentMethod:S price:D planCurrency:S autoRenew:Z expireDate:T creditCardExpireDate:S");
        def("CustomerSubscriptionLtv", "currency:S value:D");
        def("AccessPackage", "id:J name:S catalogTypes:L libraryIds:L expireDate:T");
        def("CustomerLoginAdditionalData", "action:S data:M");
        def("SubscriptionAddon", "id:J bundleId:J name:S libraryIds:L");
        def("License", "id:J productId:J catalogType:S expireDate:T");
        def("Product", "id:J catalogId:J catalogType:S status:S coverImage:S title:S subtitle:S author:S publisher:S narrator:S synopsis:S revision:I kbSize:I freeContent:Z engine:S engineData:M duration:I expireDate:T notifyExpiration:Z sampleAudio:S epubPreview:S pdfPreview:S libraries:L:ProductLibrary isSerie:Z serieId:J productUrl:S mostCommonColor:S chapterSequenceOrder:S businessModelCustomerSale:Z suggestedPlans:L:Plan analyticsCategoryName:S analyticsSubcategoryName:S createdAt:T");
        def("ProductLibrary", "id:J name:S");
        def("Plan", "planId:J name:S price:D currency:S trialPeriod:I");
        def("ProductChapter", "id:J chapterId:J catalogId:J title:S sequence:I fileUrl:S revision:I duration:I kbSize:I coverImage:S synopsis:S audio:S audioType:S mostCommonColor:S pubDate:T createdAt:T");
        def("Category", "id:J name:S image:S");
        def("FeaturedData", "id:J type:S width:I height:I title:S appTemplate:S products:L:Product banners:L:FeaturedDataBanner videos:L:FeaturedDataVideo showSeeMore:Z seeMoreStyle:S remoteConfigOnly:Z");
        def("FeaturedDataBanner", "type:S width:I height:I image:S product:R:Product url:S descriptionText:S pageLayoutId:J");
        def("FeaturedDataVideo", "title:S image:S url:S");
        def("MyProduct", "id:J catalogId:J listId:J downloaded:Z downloadedPartial:Z source:S product:R:Product removed:Z createdAt:T");
        def("LocalBookmark", "id:J chapterId:J catalogId:J catalogType:S time:I remoteId:J bookmarkedAt:T token:S notes:S revision:I uploaded:Z removed:Z type:S data:M updatedAt:T createdAt:T");
        def("RemotePause", "chapterId:J catalogId:J catalogType:S time:I pausedAt:T deviceName:S deviceUniqueId:S type:S data:M");
        def("NewsItem", "id:J newsItemId:J newsChannelId:J title:S content:S authorDescription:S imageFilename:S audioUrl:S duration:I hasAudio:Z newsUpdatedAt:T createdAt:T");
        def("MyNewsItem", "id:J newsItemId:J downloaded:Z newsItem:R:NewsItem createdAt:T");
        def("NewsChannel", "id:J newsChannelId:J name:S icon:S following:Z notify:Z weight:I");
        def("RadioCategory", "id:J title:S image:S");
        def("RadioChannel", "id:J title:S categoryId:J categoryTitle:S image:S thumbnail:S streamUrl:S");
        def("Voucher", "id:J code:S subscriptionPlanId:J");
        def("Event", "id:J name:S data:M processed:Z createdAt:T");
    }

    private static void def(String type, String fields) {
        SCHEMA.put(type, fields.split(" "));
    }

    /** The record of that type from src: every schema field, missing ones at their default (nested records filled too). */
    static ObjectNode record(String type, JsonNode src) {
        ObjectNode out = JSON.createObjectNode();
        for (String field : SCHEMA.get(type)) {
            String[] f = field.split(":", 3);
            JsonNode v = src == null ? null : src.get(f[0]);
            boolean none = v == null || v.isNull();
            switch (f[1].charAt(0)) {
                case 'J', 'T' -> out.put(f[0], none ? 0L : v.asLong());
                case 'I' -> out.put(f[0], none ? 0 : v.asInt());
                case 'D' -> out.put(f[0], none ? 0.0 : v.asDouble());
                case 'Z' -> out.put(f[0], !none && v.asBoolean());
                case 'S' -> out.put(f[0], none ? "" : v.asText());
                case 'M' -> {
                    ObjectNode map = out.putObject(f[0]);
                    if (!none) v.fields().forEachRemaining(e -> map.put(e.getKey(), e.getValue().asText()));
                }
                case 'R' -> out.set(f[0], record(f[2], none ? null : v));
                default -> {
                    ArrayNode list = out.putArray(f[0]);
                    if (!none) for (JsonNode e : v) list.add(f.length > 2 ? record(f[2], e) : e);
                }
            }
        }
        return out;
    }

    /** Where the seed is: system property stubserver.seed, else stubs/server/seed.json under the working directory. */
    static Path seedPath() {
        return Path.of(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
    }

    // Seed data, keyed by id
    final JsonNode seed;
    final Map<Long, ObjectNode> customers = new LinkedHashMap<>();
    final Map<Long, JsonNode> products = new LinkedHashMap<>(), categories = new LinkedHashMap<>(), plans = new LinkedHashMap<>();
    final Map<Long, List<ObjectNode>> productChapters = new HashMap<>();
    final Map<Long, ObjectNode> chapters = new HashMap<>();
    final Map<Long, JsonNode> featuredPages = new LinkedHashMap<>(), featuredBlocks = new HashMap<>();
    final Map<Long, JsonNode> newsItems = new LinkedHashMap<>(), newsChannels = new LinkedHashMap<>();
    final Map<Long, JsonNode> radioCategories = new LinkedHashMap<>(), radioChannels = new LinkedHashMap<>();
    final Map<String, ObjectNode> vouchers = new LinkedHashMap<>();
    // Media the server makes: image name -> {rgb, width, height}; audio name -> {pitch Hz, seconds}; e-book name -> EPUB
    final Map<String, int[]> images = new HashMap<>();
    final Map<String, double[]> audio = new HashMap<>();
    final Map<String, byte[]> ebooks = new HashMap<>();
    // Live state
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, List<String>> smsOutbox = new HashMap<>();
    final Map<Long, Account> accounts = new HashMap<>();
    final Map<Long, Long> audience = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10_000;

    /** What the server keeps per customer. */
    static final class Account {
        final List<ObjectNode> myProducts = new ArrayList<>(), bookmarks = new ArrayList<>(), myNews = new ArrayList<>();
        final List<ObjectNode> events = new ArrayList<>(), consumption = new ArrayList<>();
        final Map<Long, ObjectNode> pauses = new LinkedHashMap<>();
        String pushToken = "";
    }

    Store(Path seedFile) throws IOException {
        seed = JSON.readTree(Files.readAllBytes(seedFile));
        for (JsonNode p : seed.path("plans")) plans.put(p.path("planId").asLong(), p);
        for (JsonNode c : seed.path("customers")) customers.put(c.path("customerId").asLong(), (ObjectNode) c);
        for (JsonNode v : seed.path("vouchers")) vouchers.put(v.path("code").asText().toUpperCase(), (ObjectNode) v);
        for (JsonNode c : seed.path("categories")) {
            categories.put(c.path("id").asLong(), c);
            image("category-" + c.path("id").asLong(), c.path("color").asText(), 300, 300);
        }
        int pitch = 0;
        for (JsonNode p : seed.path("products")) {
            long id = p.path("catalogId").asLong();
            String type = p.path("catalogType").asText();
            products.put(id, p);
            audience.put(id, p.path("audience").asLong());
            boolean square = type.equals("podcast") || type.equals("uplay");
            image("cover-" + id, p.path("mostCommonColor").asText(), 400, square ? 400 : 600);
            List<ObjectNode> list = new ArrayList<>();
            if (type.equals("ebook")) {
                List<String[]> texts = new ArrayList<>();
                for (JsonNode c : p.path("chapters")) texts.add(new String[] {c.path("title").asText(), c.path("text").asText()});
                // The reading system's e-books have their chapters encrypted (listed in META-INF/encryption.xml)
                boolean encrypted = p.path("engine").asText().equals("epub-telnetro");
                ebooks.put(id + "", Media.epub(id + "", p.path("title").asText(), p.path("author").asText(), texts, encrypted));
                ebooks.put(id + "-amostra", Media.epub(id + "-amostra", p.path("title").asText() + " (amostra)", p.path("author").asText(), texts.subList(0, 1), encrypted));
                list.add(JSON.createObjectNode().put("title", p.path("title").asText()).put("ebook", true));
            } else {
                for (JsonNode c : p.path("chapters")) list.add(((ObjectNode) c).deepCopy());
                if (!type.equals("podcast")) audio.put("sample-" + id, new double[] {tone(pitch++), 2});
            }
            for (int i = 0; i < list.size(); i++) {
                ObjectNode c = list.get(i);
                long chapterId = id * 100 + i + 1;
                c.put("chapterId", chapterId).put("catalogId", id).put("sequence", i + 1);
                if (!c.has("ebook")) audio.put("chapter-" + chapterId, new double[] {tone(pitch++), c.path("duration").asDouble(3)});
                chapters.put(chapterId, c);
            }
            productChapters.put(id, list);
        }
        for (JsonNode page : seed.path("featured")) {
            featuredPages.put(page.path("pageLayoutId").asLong(), page);
            for (JsonNode block : page.path("list")) {
                featuredBlocks.put(block.path("id").asLong(), block);
                for (JsonNode b : block.path("banners"))
                    image(b.path("image").asText(), b.path("color").asText(), b.path("width").asInt(block.path("width").asInt(1080)),
                            b.path("height").asInt(block.path("height").asInt(540)));
                for (JsonNode v : block.path("videos")) image(v.path("image").asText(), v.path("color").asText(), 320, 180);
            }
        }
        for (JsonNode c : seed.path("newsChannels")) {
            newsChannels.put(c.path("newsChannelId").asLong(), c);
            image("channel-" + c.path("newsChannelId").asLong(), c.path("color").asText(), 200, 200);
        }
        for (JsonNode n : seed.path("newsItems")) {
            long id = n.path("newsItemId").asLong();
            newsItems.put(id, n);
            if (n.path("image").asBoolean()) image("news-" + id, newsChannels.get(n.path("newsChannelId").asLong()).path("color").asText(), 800, 450);
            if (n.has("audio")) audio.put("news-" + id, new double[] {tone(pitch++), n.path("audio").asDouble()});
        }
        for (JsonNode c : seed.path("radioCategories")) {
            radioCategories.put(c.path("id").asLong(), c);
            image("radiocat-" + c.path("id").asLong(), c.path("color").asText(), 800, 800);
        }
        for (JsonNode c : seed.path("radioChannels")) {
            long id = c.path("id").asLong();
            radioChannels.put(id, c);
            image("radio-" + id, c.path("color").asText(), 800, 800);
            image("radio-" + id + "-mini", c.path("color").asText(), 160, 100);
            audio.put("radio-" + id, new double[] {tone(pitch++), 10});
        }
    }

    private static double tone(int step) {
        return 220 * Math.pow(2, step / 12.0);
    }

    private void image(String name, String color, int width, int height) {
        int rgb = color.startsWith("#") ? Integer.parseInt(color.substring(1), 16) : name.hashCode() & 0xFFFFFF;
        images.put(name, new int[] {rgb, width, height});
    }

    long newId() {
        return ++nextId;
    }

    String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    String newSmsCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    Account account(long customerId) {
        return accounts.computeIfAbsent(customerId, id -> new Account());
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    ObjectNode customerByPhone(String phone) {
        String d = digits(phone);
        if (d.isEmpty()) return null;
        return customers.values().stream().filter(c -> digits(c.path("phone").asText()).equals(d)).findFirst().orElse(null);
    }

    ObjectNode customerByEmail(String email) {
        return customers.values().stream().filter(c -> c.path("email").asText().equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    static boolean subscriptionActive(JsonNode customer) {
        JsonNode s = customer.path("subscription");
        return s.path("id").asLong() != 0 && s.path("expireDate").asLong() > System.currentTimeMillis();
    }

    static String date(long millis) {
        return DateTimeFormatter.ofPattern("dd/MM/yyyy").withZone(ZoneId.of("America/Sao_Paulo")).format(Instant.ofEpochMilli(millis));
    }

    // ----- rendering with the request's base URL (http://host:port) -----

    static String imageUrl(String base, String name) {
        return base + "/media/image/" + name + ".png";
    }

    static String audioUrl(String base, String name) {
        return base + "/media/audio/" + name + ".wav";
    }

    ObjectNode customer(ObjectNode c, String token) {
        ObjectNode o = c.deepCopy();
        JsonNode s = c.path("subscription");
        boolean active = subscriptionActive(c);
        o.put("marketplace", seed.path("marketplace").path("id").asText("br")).put("marketplaceId", seed.path("marketplace").path("remoteId").asLong(1));
        o.put("hasSubscription", active).put("token", token == null ? "" : token);
        o.put("subscriptionCaption", active ? s.path("planName").asText() + " ativo até " + date(s.path("expireDate").asLong())
                : s.path("id").asLong() != 0 ? "Assinatura expirada em " + date(s.path("expireDate").asLong()) : "Sem assinatura");
        o.put("cancelInstructions", active ? "Para cancelar, acesse Minha conta > Assinatura a qualquer momento." : "");
        if (active) {
            ObjectNode pack = JSON.createObjectNode().put("id", s.path("planId").asLong()).put("name", s.path("planName").asText())
                    .put("expireDate", s.path("expireDate").asLong());
            pack.putArray("catalogTypes").add("book").add("ebook").add("podcast").add("uplay").add("news");
            pack.putArray("libraryIds").add(1);
            o.set("consolidatedAccessPackage", pack);
            o.putArray("accessPackages").add(pack);
        }
        return record("Customer", o);
    }

    ArrayNode suggestedPlans() {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode p : plans.values()) if (!p.path("hidden").asBoolean()) list.add(record("Plan", p));
        return list;
    }

    ObjectNode product(JsonNode p, String base) {
        ObjectNode o = ((ObjectNode) p).deepCopy();
        long id = p.path("catalogId").asLong();
        String type = p.path("catalogType").asText();
        boolean ebook = type.equals("ebook");
        List<ObjectNode> list = productChapters.get(id);
        o.put("id", id).put("status", "active").put("revision", 1).put("coverImage", imageUrl(base, "cover-" + id));
        o.put("engine", ebook ? p.path("engine").asText("epub-readium") : "audio-default").put("productUrl", base + "/" + (type.equals("book") ? "audiobook" : type) + "/" + id);
        o.put("chapterSequenceOrder", type.equals("podcast") ? "desc" : "asc");
        o.put("duration", list.stream().mapToInt(c -> c.path("duration").asInt()).sum());
        o.put("kbSize", list.stream().mapToInt(c -> chapterKb(c)).sum());
        if (ebook) {
            o.putObject("engineData").put("epubUrl", base + "/media/ebook/" + id + ".epub");
            o.put("epubPreview", base + "/media/ebook/" + id + "-amostra.epub");
        } else if (audio.containsKey("sample-" + id)) {
            o.put("sampleAudio", audioUrl(base, "sample-" + id));
        }
        o.putArray("libraries").addObject().put("id", 1).put("name", "Acervo Brisatia");
        if (!p.path("freeContent").asBoolean()) o.set("suggestedPlans", suggestedPlans());
        JsonNode category = categories.get(p.path("categoryIds").path(0).asLong());
        if (category != null) o.put("analyticsCategoryName", category.path("name").asText());
        return record("Product", o);
    }

    private int chapterKb(JsonNode c) {
        if (c.has("ebook")) return ebooks.get(c.path("catalogId").asText()).length / 1024;
        return Media.wavSize(audio.get("chapter-" + c.path("chapterId").asLong())[1]) / 1024;
    }

    ObjectNode chapter(ObjectNode c, String base) {
        JsonNode p = products.get(c.path("catalogId").asLong());
        ObjectNode o = c.deepCopy();
        long id = c.path("chapterId").asLong();
        String url = c.has("ebook") ? base + "/media/ebook/" + c.path("catalogId").asLong() + ".epub" : audioUrl(base, "chapter-" + id);
        o.put("id", id).put("fileUrl", url).put("audio", url.substring(url.lastIndexOf('/') + 1)).put("revision", 1);
        o.put("audioType", c.has("ebook") ? "application/epub+zip" : "audio/wav").put("kbSize", chapterKb(c));
        o.put("mostCommonColor", p.path("mostCommonColor").asText()).put("createdAt", p.path("createdAt").asLong());
        if (!c.has("pubDate")) o.put("pubDate", p.path("createdAt").asLong());
        if (p.path("catalogType").asText().equals("podcast")) o.put("coverImage", imageUrl(base, "cover-" + p.path("catalogId").asLong()));
        return record("ProductChapter", o);
    }

    ArrayNode chapters(long catalogId, String base) {
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode c : productChapters.get(catalogId)) list.add(chapter(c, base));
        return list;
    }

    private List<Long> libraryIds(JsonNode product) {
        List<Long> ids = new ArrayList<>();
        for (JsonNode l : product(product, "").path("libraries")) ids.add(l.path("id").asLong());
        return ids;
    }

    /**
     * The customer's digital licences (q: libraryIds, comma-separated, those of products in one of
     * them, all when none; search, words of the product's title; ascending, the nearest expiry first,
     * else the latest first).
     */
    List<ObjectNode> licenses(JsonNode customer, Map<String, String> q) {
        String libraries = q.getOrDefault("libraryIds", ""), search = fold(q.getOrDefault("search", "").trim());
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode l : customer.path("licenses")) {
            JsonNode product = products.get(l.path("productId").asLong());
            if (product == null) continue;
            if (!libraries.isBlank() && libraryIds(product).stream().noneMatch(id -> List.of(libraries.split(",")).contains(id + ""))) continue;
            if (!fold(product.path("title").asText()).contains(search)) continue;
            out.add(record("License", l));
        }
        Comparator<ObjectNode> byExpiry = Comparator.comparingLong(l -> l.path("expireDate").asLong());
        out.sort("true".equals(q.get("ascending")) ? byExpiry : byExpiry.reversed());
        return out;
    }

    /**
     * Gives the customer's licence licenseId to the product catalogId, which must lie in a library of
     * one of the customer's digital-licence bundles and not be licensed to them already; null when
     * done, else the refusal.
     */
    String exchangeLicense(ObjectNode customer, long licenseId, long catalogId) {
        ObjectNode licence = null;
        for (JsonNode l : customer.path("licenses")) {
            if (l.path("productId").asLong() == catalogId) return "Você já tem este título.";
            if (l.path("id").asLong() == licenseId) licence = (ObjectNode) l;
        }
        JsonNode product = products.get(catalogId);
        if (licence == null || product == null) return "Licença ou título não encontrado.";
        List<Long> inBundles = new ArrayList<>();
        for (JsonNode b : customer.path("bundleDigitalLicenses")) for (JsonNode id : b.path("libraryIds")) inBundles.add(id.asLong());
        if (libraryIds(product).stream().noneMatch(inBundles::contains)) return "Este título não faz parte do seu pacote.";
        licence.put("productId", catalogId).put("catalogType", product.path("catalogType").asText());
        return null;
    }

    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    /**
     * The catalogue filtered (catalogType, comma-separated; categoryId; free; author; q: words in title,
     * subtitle, author, narrator or publisher) and ordered by criteria: none or "default" the seed order,
     * "bySubscriberAudience" the most consumed first, "newest" the latest first; null for an unknown criteria.
     */
    List<JsonNode> findProducts(String criteria, Map<String, String> f) {
        Stream<JsonNode> s = products.values().stream();
        if (f.get("catalogType") != null) {
            List<String> types = List.of(f.get("catalogType").split(","));
            s = s.filter(p -> types.contains(p.path("catalogType").asText()));
        }
        if (f.get("categoryId") != null) {
            long category = Long.parseLong(f.get("categoryId"));
            s = s.filter(p -> streamOf(p.path("categoryIds")).anyMatch(c -> c.asLong() == category));
        }
        if (f.get("serieId") != null) {
            long serie = Long.parseLong(f.get("serieId"));
            s = s.filter(p -> p.path("serieId").asLong() == serie && !p.path("isSerie").asBoolean());
        }
        if (f.get("free") != null) s = s.filter(p -> p.path("freeContent").asBoolean() == Boolean.parseBoolean(f.get("free")));
        if (f.get("author") != null) s = s.filter(p -> fold(p.path("author").asText()).equals(fold(f.get("author"))));
        if (f.get("q") != null && !f.get("q").isBlank()) {
            String[] words = fold(f.get("q")).trim().split("\\s+");
            s = s.filter(p -> {
                String text = fold(String.join(" ", p.path("title").asText(), p.path("subtitle").asText(), p.path("author").asText(),
                        p.path("narrator").asText(), p.path("publisher").asText()));
                return Stream.of(words).allMatch(text::contains);
            });
        }
        if (criteria == null || criteria.isEmpty() || criteria.equals("default")) return s.toList();
        if (criteria.equals("bySubscriberAudience"))
            return s.sorted(Comparator.comparingLong((JsonNode p) -> -audience.get(p.path("catalogId").asLong()))).toList();
        if (criteria.equals("newest")) return s.sorted(Comparator.comparingLong((JsonNode p) -> -p.path("createdAt").asLong())).toList();
        return null;
    }

    private static Stream<JsonNode> streamOf(JsonNode array) {
        List<JsonNode> list = new ArrayList<>();
        array.forEach(list::add);
        return list.stream();
    }

    /** The products of a featured block: its listed catalogIds, or its filter over the catalogue. */
    List<JsonNode> blockProducts(JsonNode block) {
        List<JsonNode> list = new ArrayList<>();
        if (block.has("products")) {
            for (JsonNode id : block.path("products")) if (products.containsKey(id.asLong())) list.add(products.get(id.asLong()));
        } else if (block.has("filter")) {
            Map<String, String> f = new HashMap<>();
            block.path("filter").fields().forEachRemaining(e -> f.put(e.getKey(), e.getValue().asText()));
            list.addAll(findProducts(f.get("criteria"), f));
        }
        return list;
    }

    ObjectNode featuredPage(JsonNode page, String base) {
        ObjectNode out = JSON.createObjectNode().put("title", page.path("title").asText()).put("headerBehavior", page.path("headerBehavior").asText());
        ArrayNode list = out.putArray("list");
        for (JsonNode block : page.path("list")) {
            ObjectNode b = ((ObjectNode) block).deepCopy();
            ArrayNode items = b.putArray("products");
            // A digital-licence bundle's products stay with the customer for its availableDays
            for (JsonNode p : blockProducts(block))
                items.add(block.has("availableDays") ? product(p, base).put("expireDate", System.currentTimeMillis() + block.path("availableDays").asLong() * DAY) : product(p, base));
            ArrayNode videos = b.putArray("videos");
            for (JsonNode v : block.path("videos"))
                videos.add(((ObjectNode) v).deepCopy().put("image", imageUrl(base, v.path("image").asText())).put("url", base + v.path("url").asText()));
            ArrayNode banners = b.putArray("banners");
            for (JsonNode banner : block.path("banners")) {
                ObjectNode o = ((ObjectNode) banner).deepCopy();
                int[] img = images.get(banner.path("image").asText());
                o.put("image", imageUrl(base, banner.path("image").asText())).put("width", img[1]).put("height", img[2]);
                if (banner.has("catalogId")) o.set("product", product(products.get(banner.path("catalogId").asLong()), base));
                if (banner.has("url")) o.put("url", base + banner.path("url").asText());
                banners.add(o);
            }
            list.add(record("FeaturedData", b));
        }
        return out;
    }

    ObjectNode category(JsonNode c, String base) {
        return record("Category", ((ObjectNode) c).deepCopy().put("image", imageUrl(base, "category-" + c.path("id").asLong())));
    }

    ObjectNode newsItem(JsonNode n, String base) {
        long id = n.path("newsItemId").asLong();
        ObjectNode o = ((ObjectNode) n).deepCopy();
        o.put("id", id).put("createdAt", n.path("newsUpdatedAt").asLong());
        o.put("imageFilename", images.containsKey("news-" + id) ? "news-" + id + ".png" : "");
        double[] a = audio.get("news-" + id);
        o.put("hasAudio", a != null).put("audioUrl", a == null ? "" : audioUrl(base, "news-" + id)).put("duration", a == null ? 0 : (int) a[1]);
        return record("NewsItem", o);
    }

    ObjectNode newsChannel(JsonNode c, String base) {
        long id = c.path("newsChannelId").asLong();
        return record("NewsChannel", ((ObjectNode) c).deepCopy().put("id", id).put("icon", imageUrl(base, "channel-" + id)));
    }

    ObjectNode radioCategory(JsonNode c, String base) {
        return record("RadioCategory", ((ObjectNode) c).deepCopy().put("image", imageUrl(base, "radiocat-" + c.path("id").asLong())));
    }

    ObjectNode radioChannel(JsonNode c, String base) {
        long id = c.path("id").asLong();
        ObjectNode o = ((ObjectNode) c).deepCopy();
        o.put("categoryTitle", radioCategories.get(c.path("categoryId").asLong()).path("title").asText());
        o.put("image", "radio-" + id + ".png").put("thumbnail", "radio-" + id + "-mini.png").put("streamUrl", audioUrl(base, "radio-" + id));
        return record("RadioChannel", o);
    }
}
