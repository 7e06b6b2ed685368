/*
 * In-memory store and endpoint logic of the local backend replacement (for tests and the start;
 * not the real backend). It answers the REST endpoints that app/network/api/ApiService.kt declares
 * under /v1/{lang}/, with the JSON keys of the app's payload classes (app/payload,
 * app/network/payload), and does the work on what it is sent: accounts from social sign-up/login
 * with session tokens, advices, comments, votes, follows, chats, messages, blocks, notifications,
 * statuses, purchases, reports (quaviren) and warnings. Categories and status groups are a small
 * seeded list. "translate" does no translation: it returns the text marked "[lang] ".
 * Social tokens are taken as the social account's identity (no provider is asked).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * In-memory store and request logic of the local backend. handle is the entry point; it and the
 * other synchronized methods hold the instance lock, so the private helpers below run only under
 * that lock and share the maps without further guarding. Records point at each other as objects
 * (an Advice holds its author User). Users, advices and comments are flagged deleted rather than
 * removed, so every lookup has to check that flag.
 */
final class Backend {

    // ---- plumbing types ------------------------------------------------------------------------

    static final class Request {
        /**
         * Compared by exact string in handle, so it must be upper case ("GET", "POST").
         */
        final String method;
        /**
         * The {lang} path segment: advices are filtered by it, new advices and reports are stamped
         * with it, and translate echoes it.
         */
        final String lang;
        /**
         * The segments after the language, e.g. advices/105/comments arrives as [advices, 105,
         * comments]; handle routes on the first one and on the count.
         */
        final List<String> path;
        final Map<String, String> query;
        final JsonObject body;
        /**
         * Token and userId together name a session: caller() accepts the pair only when the user
         * lists that token.
         */
        final String token;
        final String userId;

        Request(String method, String lang, List<String> path, Map<String, String> query, JsonObject body,
                String token, String userId) {
            this.method = method;
            this.lang = lang;
            this.path = path;
            this.query = query;
            // A missing body becomes an empty object, so str and need never see null: an absent
            // key gives null, or a 400 from need.
            this.body = body == null ? new JsonObject() : body;
            this.token = token;
            this.userId = userId;
        }
    }

    static final class Response {
        final int code;
        /**
         * Null for the 204 answers that done() builds.
         */
        final JsonElement json;

        Response(int code, JsonElement json) {
            this.code = code;
            this.json = json;
        }
    }

    /**
     * Thrown anywhere during handling to end the request with this status code and message.
     */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---- the store ---------------------------------------------------------------------------

    static final class User {
        /**
         * A random UUID string set at sign-up; the key in users.
         */
        String id;
        String social;
        /**
         * The provider's token itself is the account's identity: bySocial finds the account by
         * provider plus this token.
         */
        String socialToken;
        String name;
        String sex;
        /**
         * Avatar type; sign-up keeps it in 1 to 15 and falls back to 1.
         */
        int type;
        /**
         * Null is possible and is then written as JSON null by userJson.
         */
        Integer age;
        boolean admin;
        boolean banned;
        boolean deleted;
        /**
         * The chosen status emoji, or "" for none.
         */
        String status = "";
        /**
         * Null when the app sent "PUSH_ERROR" or nothing.
         */
        String pushId;
        Instant created;
        /**
         * Set by each authenticated request through caller(); a moderator sees it as "ul".
         */
        Instant lastUse;
        /**
         * Device (advertising) ids the account signed in from: they cap accounts per device, let a
         * ban cover devices, and link accounts in infoOf.
         */
        final Set<String> adsIds = new LinkedHashSet<>();
        /**
         * One token per login; several sessions stay valid at once, and deleting the account
         * clears them all.
         */
        final Set<String> tokens = new HashSet<>();
        /**
         * Followed advice ids in the order they were followed; a set, so following twice adds
         * nothing.
         */
        final Set<String> follows = new LinkedHashSet<>();
        /**
         * The users this account blocked, keyed by their id; one direction only, so blocked()
         * reads both accounts' maps.
         */
        final Map<String, Block> blocks = new LinkedHashMap<>();
        /**
         * Product ids of accepted purchases; premium plans, premium status groups and sold avatar
         * images are unlocked by membership here.
         */
        final Set<String> skus = new HashSet<>();
        /**
         * History shown to moderators by reportsOf.
         */
        final List<Event> events = new ArrayList<>();
        final List<String> blockTexts = new ArrayList<>();
        boolean blockTextPaused;
        /**
         * "blocked" makes openChat refuse new chats from anyone; existing chats are not affected.
         */
        String chatType = "open";
        boolean profileHidden;
        String profileType = "complete";
        /**
         * Defaults: notifications, messages, preview, sound and vibrate on; light and compact off.
         * Map.of has no defined iteration order, so the key order userConfig writes is whatever
         * order the copy took.
         */
        final Map<String, Boolean> notify = new LinkedHashMap<>(Map.of("n", true, "nm", true, "np", true, "ns", true,
                "nv", true, "nh", false, "nc", false));
    }

    static final class Block {
        /**
         * 0 when blocked from a chat, 1 from the feed.
         */
        int tab;
        Instant date;
    }

    static final class Event {
        String type;
        String extra;
        Instant date;
    }

    static final class Advice {
        String id;
        String lang;
        User author;
        Category category;
        String text;
        Instant created;
        Instant lastActivity;
        boolean deleted;
        /** The poll's options (empty: no poll) and each voter's option index. */
        final List<String> pollOptions = new ArrayList<>();
        /**
         * User id to chosen option index, at most one entry per user.
         */
        final Map<String, Integer> pollVotes = new LinkedHashMap<>();
        /** Whether its author made its public page (the share link) available. */
        boolean shared;
    }

    static final class Comment {
        String id;
        Advice advice;
        User author;
        String text;
        Instant created;
        boolean deleted;
        /** What it answers (a comment of the advice, or the advice itself): id, author's name, text. */
        String[] reply;
        /**
         * User id to 1 (up) or 2 (down); removing the entry means no vote.
         */
        final Map<String, Integer> votes = new HashMap<>();

        /**
         * Counts votes equal to v, e.g. votes {a:1, b:2, c:1} give count(1) = 2 and count(2) = 1.
         */
        int count(int v) {
            int n = 0;
            for (int x : votes.values()) {
                if (x == v) {
                    n++;
                }
            }
            return n;
        }
    }

    static final class Chat {
        /**
         * 24 hex characters from secret(12); the key in chats and the realtime room name.
         */
        String token;
        /**
         * The user who opened the chat through openChat; partner is the other one.
         */
        User starter;
        User partner;
        Instant created;
        Instant updated;
        String lastMessage = "";
        /** Until the partner accepts (or answers), the chat is a chat request in the partner's list. */
        boolean accepted;
        /**
         * Once set, sendMessage answers 409 and requestsOf no longer lists the chat.
         */
        boolean denied;
        /**
         * Ids of members whose chat list leaves it out; any new message clears it.
         */
        final Set<String> hiddenFor = new HashSet<>();
        final List<Message> messages = new ArrayList<>();

        /**
         * For someone in neither role it returns the starter, so callers first check membership
         * through chatOf.
         */
        User other(User u) {
            return u == starter ? partner : starter;
        }

        boolean has(User u) {
            return u == starter || u == partner;
        }
    }

    static final class Message {
        User from;
        String text;
        Instant date;
        /**
         * Set for chat-screen invites; messageJson then adds "v": true.
         */
        boolean invite;
    }

    static final class Notice {
        /**
         * notify keeps at most one notice per (to, action, actionId).
         */
        User to;
        User from;
        String action;
        /**
         * Advice id for "advice" and "votecomm", chat token for "chat" and "chat_accept", the
         * asking user's id for "chat_request", testimony or warning id otherwise.
         */
        String actionId;
        String additional;
        boolean read;
        Instant updated;
    }

    /** A user's request to write a testimony on another user's profile, until that user decides. */
    static final class Testimony {
        String id;
        User from;
        User to;
        String text;
        Instant date;
        /**
         * An accepted testimony stays stored but leaves the pending lists.
         */
        boolean accepted;
    }

    static final class Report {
        String lang;
        User reporter;
        User reported;
        String topic;
        String type;
        String cause;
        String text;
        Instant date;
        /**
         * Cleared by ban for every report on the banned user.
         */
        boolean open = true;
    }

    static final class Warning {
        String id;
        User to;
        User from;
        String message;
        boolean seen;
        Instant date;
    }

    static final class Category {
        /**
         * The number clients send as "c" when creating or filtering advices.
         */
        final int id;
        final String name;
        final String picture;
        final String color;
        final boolean adult;

        Category(int id, String name, String picture, String color, boolean adult) {
            this.id = id;
            this.name = name;
            this.picture = picture;
            this.color = color;
            this.adult = adult;
        }
    }

    static final class StatusGroup {
        final String name;
        final String type;
        final boolean premium;
        /**
         * Status id to emoji; setStatus searches all groups and takes the first holding the id, so
         * ids must not repeat across groups.
         */
        final Map<Integer, String> emojis = new LinkedHashMap<>();

        StatusGroup(String name, String type, boolean premium) {
            this.name = name;
            this.type = type;
            this.premium = premium;
        }
    }

    /**
     * Default page size for feeds, searches, comments, history and notification pages.
     */
    private static final int PAGE = 16;
    /**
     * sign refuses a new account when this many live accounts already used the same ads id.
     */
    private static final int MAX_ACCOUNTS_PER_DEVICE = 3;
    /**
     * Path values accepted as sign-in providers; others answer 404.
     */
    private static final Set<String> SOCIALS = Set.of("facebook", "google");

    /**
     * Set from outside; null means nothing is pushed live. Users read it once into a local, so a
     * concurrent change cannot null it between the check and the call.
     */
    volatile Realtime realtime;
    /**
     * Source of session and chat tokens.
     */
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Advice> advices = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, Chat> chats = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, Testimony> testimonies = new LinkedHashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final Map<String, Warning> warnings = new LinkedHashMap<>();
    /**
     * Store purchase token to the account that claimed it, so one purchase cannot unlock two
     * accounts.
     */
    private final Map<String, String> purchaseTokens = new HashMap<>();
    /**
     * Ads ids from bans with ip=1; startSession and sign refuse these devices.
     */
    private final Set<String> bannedAdsIds = new HashSet<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<StatusGroup> statusGroups = new ArrayList<>();
    private final List<Plan> plans = new ArrayList<>();
    private final List<AvatarTab> avatarTabs = new ArrayList<>();
    /**
     * The last time handed out by now(), which keeps timestamps strictly increasing.
     */
    private long lastMillis;
    /**
     * One counter for advice, comment, testimony and warning ids, starting at 100; reset() leaves
     * it alone, so ids keep rising after a reset.
     */
    private long nextId = 100;

    Backend() {
        reset();
    }

    synchronized void reset() {
        // Empties every store and reseeds the catalogues; lastMillis and nextId are kept, so times
        // and ids never repeat across resets.
        users.clear();
        advices.clear();
        comments.clear();
        chats.clear();
        notices.clear();
        testimonies.clear();
        reports.clear();
        warnings.clear();
        purchaseTokens.clear();
        bannedAdsIds.clear();
        categories.clear();
        // Category ids 1 to 6; only the last is marked adult ("a": 1).
        categories.add(new Category(1, "Love", "love.jpg", "#E91E63", false));
        categories.add(new Category(2, "Family", "family.jpg", "#3F51B5", false));
        categories.add(new Category(3, "Friendship", "friendship.jpg", "#009688", false));
        categories.add(new Category(4, "Work", "work.jpg", "#795548", false));
        categories.add(new Category(5, "Health", "health.jpg", "#4CAF50", false));
        categories.add(new Category(6, "Sexuality", "sexuality.jpg", "#9C27B0", true));
        statusGroups.clear();
        StatusGroup moods = new StatusGroup("Moods", "moods", false);
        // Ids 1 to 4 are free moods; 5 to 7 are premium hearts, unlocked by buying the product
        // named by the group type "emoji_hearts".
        moods.emojis.put(1, "\uD83D\uDE00");
        moods.emojis.put(2, "\uD83D\uDE22");
        moods.emojis.put(3, "\uD83D\uDE21");
        moods.emojis.put(4, "\uD83D\uDE34");
        StatusGroup hearts = new StatusGroup("Hearts", "emoji_hearts", true);
        hearts.emojis.put(5, "\u2764\uFE0F");
        hearts.emojis.put(6, "\uD83D\uDC99");
        hearts.emojis.put(7, "\uD83D\uDC9A");
        statusGroups.add(moods);
        statusGroups.add(hearts);
        plans.clear();
        // Keys "m" and "y" become the keys of the plans answer; each sku is also a product
        // purchase accepts.
        plans.add(new Plan("m", "premium_monthly", "$23.88", "$1.99", "0%"));
        plans.add(new Plan("y", "premium_yearly", "$14.99", "$1.25", "37%"));
        avatarTabs.clear();
        // Free images map to null, others to a product: face4 to the yearly plan's product (owning
        // that subscription unlocks it), face3 and dog to one-time products.
        AvatarTab faces = new AvatarTab("faces", "E53935", "1E88E5", "43A047", "FDD835");
        faces.images.put("face1", null);
        faces.images.put("face2", null);
        faces.images.put("face3", "avatar_face3");
        faces.images.put("face4", "premium_yearly");
        AvatarTab animals = new AvatarTab("animals", "6D4C41", "757575", "212121");
        animals.images.put("cat", null);
        animals.images.put("dog", "avatar_dog");
        avatarTabs.add(faces);
        avatarTabs.add(animals);
    }

    /** A premium plan: a subscription product, its price, the note and discount shown with it. */
    static final class Plan {
        final String key;
        final String sku;
        final String price;
        final String note;
        final String discount;

        Plan(String key, String sku, String price, String note, String discount) {
            this.key = key;
            this.sku = sku;
            this.price = price;
            this.note = note;
            this.discount = discount;
        }
    }

    /** A tab of generated avatars: its colours and its images, each free (null) or sold as a product. */
    static final class AvatarTab {
        final String tag;
        final List<String> colors;
        final Map<String, String> images = new LinkedHashMap<>();

        AvatarTab(String tag, String... colors) {
            this.tag = tag;
            this.colors = List.of(colors);
        }
    }

    /** Gives an advice a poll with these options (no app screen makes polls). */
    synchronized void addPoll(String adviceId, List<String> options) {
        // advice() answers 404 for an unknown or deleted advice; votes are cleared because their
        // indexes point into the old option list.
        Advice a = advice(adviceId);
        a.pollOptions.clear();
        a.pollOptions.addAll(options);
        a.pollVotes.clear();
    }

    synchronized void setAdmin(String userId, boolean admin) {
        // Plain exception, not HttpError: this is called from outside the request path.
        User u = users.get(userId);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        u.admin = admin;
    }

    /** For the realtime handshake: the user id when the pair is a live session, else null. */
    synchronized String sessionUser(String userId, String token) {
        // Unlike caller(), a banned or deleted account fails here, and lastUse is not touched.
        User u = userId == null ? null : users.get(userId);
        if (u == null || token == null || u.deleted || u.banned || !u.tokens.contains(token)) {
            return null;
        }
        return u.id;
    }

    synchronized boolean isChatMember(String userId, String token) {
        // Membership only; whether the user is deleted or banned is not checked.
        Chat c = chats.get(token);
        User u = userId == null ? null : users.get(userId);
        return c != null && u != null && c.has(u);
    }

    synchronized boolean adviceExists(String adviceId) {
        // True only for a stored advice not flagged deleted.
        Advice a = advices.get(adviceId);
        return a != null && !a.deleted;
    }

    // ---- dispatch ----------------------------------------------------------------------------

    synchronized Response handle(Request r) {
        // Routes on the first segment, segment count and method. Inside a case, literal segments
        // are tested before an id in the same place: GET chat/requests is matched before the
        // two-segment GET that opens a chat, else "requests" would be taken as a user id.
        List<String> p = r.path;
        String head = p.isEmpty() ? "" : p.get(0);
        int n = p.size();
        String m = r.method;
        switch (head) {
            case "login":
                if (m.equals("POST") && n == 2) return login(r, p.get(1));
                break;
            case "sign":
                if (m.equals("POST") && n == 2) return sign(r, p.get(1));
                if (m.equals("PUT") && n == 2 && p.get(1).equals("token")) return pushToken(r);
                if (m.equals("PUT") && n == 1) return editProfile(r);
                if (m.equals("DELETE") && n == 1) return deleteAccount(r);
                break;
            case "purchase":
                if (m.equals("POST") && n == 1) return purchase(r);
                break;
            case "plans":
                if (m.equals("GET") && n == 1) return plans();
                break;
            case "premium":
                if (m.equals("GET") && n == 1) return premium(r);
                break;
            case "avatars":
                if (m.equals("GET") && n == 1) return avatars(r);
                break;
            case "block":
                // Every method of block/text goes to blockText, which checks the method itself;
                // this must come before the POST that blocks a user, or "text" would be read as a
                // user id.
                if (n == 2 && p.get(1).equals("text")) return blockText(r);
                if (m.equals("GET") && n == 1) return blocks(r);
                if (m.equals("POST") && n == 2) return block(r, p.get(1), 1);
                if (m.equals("DELETE") && n == 2) return unblock(r, p.get(1));
                break;
            case "warning":
                if (m.equals("POST") && n == 1) return createWarning(r);
                if (m.equals("GET") && n == 2) return warning(r, p.get(1));
                break;
            case "quaviren":
                if (m.equals("POST") && n == 1) return report(r);
                if (m.equals("GET") && n == 1) return reportedUsers(r);
                if (m.equals("DELETE") && n == 2) return ban(r, p.get(1));
                if (m.equals("GET") && n == 2) return reportsOf(r, p.get(1));
                if (m.equals("GET") && n == 3 && p.get(2).equals("comments")) return commentsOf(r, p.get(1));
                if (m.equals("GET") && n == 3 && p.get(2).equals("info")) return infoOf(r, p.get(1));
                if (m.equals("DELETE") && n == 3 && p.get(2).equals("data")) return deleteData(r, p.get(1));
                break;
            case "users":
                if (m.equals("GET") && n == 1) return findUsers(r);
                break;
            case "config":
                // The session check happens here, so userConfig can also be reused by
                // updateUserConfig with an already-checked user.
                if (m.equals("GET") && n == 1) return userConfig(user(r));
                if (m.equals("PUT") && n == 1) return updateUserConfig(r);
                break;
            case "data":
                if (m.equals("DELETE") && n == 1) return deleteOwnData(r);
                break;
            case "categories":
                if (m.equals("GET") && n == 1) return categories();
                break;
            case "stickers":
                if (m.equals("GET") && n == 1) return stickers();
                break;
            case "advices":
                if (m.equals("GET") && n == 1) return advices(r);
                if (m.equals("POST") && n == 1) return createAdvice(r);
                if (m.equals("DELETE") && n == 2) return deleteAdvice(r, p.get(1));
                // All comment routes share advices/{id}/comments; the fourth segment is "new" or a
                // comment id, and a fifth "vote" targets that comment.
                if (n >= 3 && p.get(2).equals("comments")) {
                    if (m.equals("GET") && n == 3) return comments(r, p.get(1));
                    if (m.equals("POST") && n == 3) return createComment(r, p.get(1));
                    if (m.equals("GET") && n == 4 && p.get(3).equals("new")) return newComments(r, p.get(1));
                    if (m.equals("DELETE") && n == 4) return deleteComment(r, p.get(1), p.get(3));
                    if (m.equals("PUT") && n == 5 && p.get(4).equals("vote")) return vote(r, p.get(1), p.get(3));
                }
                if (n == 3 && p.get(2).equals("share")) {
                    if (m.equals("GET")) return shared(r, p.get(1));
                    if (m.equals("POST")) return share(r, p.get(1), true);
                    if (m.equals("DELETE")) return share(r, p.get(1), false);
                }
                if (n == 3 && p.get(2).equals("poll")) {
                    if (m.equals("GET")) return poll(r, p.get(1));
                    if (m.equals("PUT")) return votePoll(r, p.get(1));
                }
                if (n == 3 && p.get(2).equals("follow")) {
                    if (m.equals("POST")) return follow(r, p.get(1), true);
                    if (m.equals("DELETE")) return follow(r, p.get(1), false);
                }
                break;
            case "notifications":
                if (n == 1 && m.equals("GET")) return notifications(r);
                if (n == 1 && m.equals("DELETE")) return deleteNotifications(r);
                if (n == 1 && m.equals("PUT")) return readNotification(r);
                break;
            case "status":
                if (n == 1 && m.equals("GET")) return statuses(r);
                if (n == 1 && m.equals("PUT")) return setStatus(r);
                if (n == 1 && m.equals("DELETE")) return clearStatus(r);
                break;
            case "testimonies":
                if (n == 1 && m.equals("GET")) return testimonies(r);
                if (n == 1 && m.equals("POST")) return requestTestimony(r);
                if (n == 1 && m.equals("DELETE")) return clearTestimonies(r);
                if (n == 2 && m.equals("PUT")) return acceptTestimony(r, p.get(1));
                if (n == 2 && m.equals("DELETE")) return denyTestimony(r, p.get(1));
                break;
            case "chat":
                if (n == 2 && p.get(1).equals("requests")) {
                    if (m.equals("GET")) return chatRequests(r);
                    if (m.equals("DELETE")) return denyAllChatRequests(r);
                }
                if (n == 3 && p.get(1).equals("requests")) {
                    if (m.equals("PUT")) return acceptChatRequest(r, p.get(2));
                    if (m.equals("DELETE")) return denyChatRequest(r, p.get(2));
                }
                if (n == 1 && m.equals("GET")) return chatList(r);
                if (n == 1 && m.equals("DELETE")) return hideChat(r);
                if (n == 2 && m.equals("POST") && p.get(1).equals("block")) return blockChat(r);
                if (n == 2 && m.equals("GET") && p.get(1).equals("historic")) return history(r, false);
                if (n == 2 && m.equals("POST") && p.get(1).equals("historic")) return sendMessage(r);
                if (n == 2 && m.equals("POST") && p.get(1).equals("invite")) return sendInvite(r);
                if (n == 3 && m.equals("GET") && p.get(1).equals("historic") && p.get(2).equals("new"))
                    return history(r, true);
                // Last in the chat case: any other two-segment GET is read as a user id to chat
                // with.
                if (n == 2 && m.equals("GET")) return openChat(r, p.get(1));
                break;
            case "gifs":
                if (n == 1 && m.equals("GET")) return gifs(r);
                break;
            case "translate":
                if (n == 1 && m.equals("POST")) return translate(r);
                break;
            default:
                break;
        }
        // Also the answer for a known path with a method it does not take.
        throw new HttpError(404, "no such endpoint: " + m + " /" + String.join("/", p));
    }

    // ---- helpers -----------------------------------------------------------------------------

    private Instant now() {
        // Two calls in the same millisecond T get T and T+1, and a clock that steps back still
        // yields increasing times. Cursors compare with strict isBefore/isAfter and lists sort by
        // time, so equal stamps would make items skip or repeat between pages.
        long ms = Math.max(System.currentTimeMillis(), lastMillis + 1);
        lastMillis = ms;
        return Instant.ofEpochMilli(ms);
    }

    private String newId() {
        // Sequential decimal strings: "100", "101", and so on.
        return String.valueOf(nextId++);
    }

    private String secret(int bytes) {
        // Gives 2 hex characters per byte, so secret(16) is 32 characters. %02x on a negative byte
        // prints its unsigned value (-1 as "ff"), keeping every byte at two characters.
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String iso(Instant t) {
        // Truncated to milliseconds; ISO_INSTANT then writes UTC with "Z" and three fraction
        // digits, or none for a whole second.
        return DateTimeFormatter.ISO_INSTANT.format(t.truncatedTo(ChronoUnit.MILLIS));
    }

    /** Reads a date sent as a query value (ISO-8601 with offset or zone, or epoch millis). */
    static Instant parseDate(String s) {
        if (s == null || s.isBlank()) {
            return null;
        }
        // Form-style query decoding turns an unescaped '+' into a space, so an offset sent as
        // "+02:00" arrives as " 02:00"; this puts the '+' back before parsing.
        String v = s.trim().replace(' ', '+');
        try {
            // Tried in order: with an offset or Z, with a bracketed zone, a bare instant, then
            // local time read as UTC.
            return OffsetDateTime.parse(v).toInstant();
        } catch (RuntimeException ignored) {
        }
        try {
            return ZonedDateTime.parse(v).toInstant();
        } catch (RuntimeException ignored) {
        }
        try {
            return Instant.parse(v);
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(v).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException ignored) {
        }
        // Only 9 or more digits count as epoch milliseconds; shorter numbers fall through to 400.
        if (v.matches("\\d{9,}")) {
            return Instant.ofEpochMilli(Long.parseLong(v));
        }
        throw new HttpError(400, "bad date: " + s);
    }

    private static String str(JsonObject o, String key) {
        // Numbers and booleans come back as their text (20 as "20", true as "true"), which integer
        // and bool then read, so clients may send either form; an object or array answers 400.
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive()) {
            throw new HttpError(400, "'" + key + "' is not a value");
        }
        return e.getAsString();
    }

    private static String need(JsonObject o, String key) {
        // Null, empty and whitespace-only values all answer 400 naming the key.
        String v = str(o, key);
        if (v == null || v.isBlank()) {
            throw new HttpError(400, "'" + key + "' is missing");
        }
        return v;
    }

    private static Integer integer(String v, String key) {
        // Trims first, so " 42 " reads 42; null or blank gives null, and "4x" answers 400 naming
        // the key.
        if (v == null || v.isBlank()) {
            return null;
        }
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "'" + key + "' is not a number");
        }
    }

    private static boolean bool(String v) {
        // Only "1" or "true" in any case; "0", "yes" and null are all false.
        return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
    }

    /** The caller when Authorization and X-User name a live session, else null. */
    private User caller(Request r) {
        // Banned accounts pass here; user() adds that check. Each accepted call also stamps
        // lastUse.
        User u = r.userId == null ? null : users.get(r.userId);
        if (u == null || u.deleted || r.token == null || !u.tokens.contains(r.token)) {
            return null;
        }
        u.lastUse = now();
        return u;
    }

    /** The caller, or 401 without a valid session and 403 when the account is blocked. */
    private User user(Request r) {
        // 401 is checked before 403, so an invalid session never reveals a ban.
        User u = caller(r);
        if (u == null) {
            throw new HttpError(401, "a valid session is needed");
        }
        if (u.banned) {
            throw new HttpError(403, "user blocked");
        }
        return u;
    }

    private User admin(Request r) {
        // A non-moderator with a valid session gets 403.
        User u = user(r);
        if (!u.admin) {
            throw new HttpError(403, "moderators only");
        }
        return u;
    }

    private User someone(String id) {
        // Deleted accounts answer 404 like unknown ids.
        User u = users.get(id);
        if (u == null || u.deleted) {
            throw new HttpError(404, "no such user");
        }
        return u;
    }

    private Advice advice(String id) {
        // Deleted advices answer 404 like unknown ids.
        Advice a = advices.get(id);
        if (a == null || a.deleted) {
            throw new HttpError(404, "no such advice");
        }
        return a;
    }

    private Chat chatOf(User u, String token) {
        // A chat the user is not in answers the same 404 as an unknown token.
        Chat c = token == null ? null : chats.get(token);
        if (c == null || !c.has(u)) {
            throw new HttpError(404, "no such chat");
        }
        return c;
    }

    private static boolean blocked(User a, User b) {
        // A block in either direction counts.
        return a.blocks.containsKey(b.id) || b.blocks.containsKey(a.id);
    }

    private void event(User u, String type, String extra) {
        // Stamped with now(), so events list in time order.
        Event e = new Event();
        e.type = type;
        e.extra = extra;
        e.date = now();
        u.events.add(e);
    }

    /** One notification per (user, action, id): a new one, or the old one updated and unread. */
    private void notify(User to, User from, String action, String actionId, String additional) {
        // Nothing is sent to oneself, to a deleted account, or across a block in either direction.
        // The loop scans every stored notice.
        if (to == from || to.deleted || blocked(to, from)) {
            return;
        }
        Notice found = null;
        for (Notice x : notices) {
            if (x.to == to && x.action.equals(action) && x.actionId.equals(actionId)) {
                found = x;
            }
        }
        // Either way the sender, text and time are refreshed and the notice turns unread, so a
        // repeated action moves one notice to the top: a second comment on advice 105 updates the
        // author's single "advice" notice for 105.
        if (found == null) {
            found = new Notice();
            found.to = to;
            found.action = action;
            found.actionId = actionId;
            notices.add(found);
        }
        found.from = from;
        found.additional = additional;
        found.read = false;
        found.updated = now();
    }

    private static <T> List<T> page(List<T> list, Integer page, int size) {
        // Page 2 of size 16 takes indexes 16 to 31; a null page, 0 or a negative page gives the
        // first page; a start past the end gives an empty list. The result is a copy, so later
        // changes leave the source alone.
        int from = Math.max(0, ((page == null ? 1 : page) - 1) * size);
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static Response ok(JsonElement json) {
        return new Response(200, json);
    }

    private static Response done() {
        // 204 with no body.
        return new Response(204, null);
    }

    private static void validName(String name) {
        // ASCII letters and digits only, 5 to 20: "anna1" passes, "ann" and "anna_1" answer 400.
        if (!name.matches("[A-Za-z0-9]{5,20}")) {
            throw new HttpError(400, "name must be 5 to 20 letters or digits");
        }
    }

    private void freeName(String name, User self) {
        // Case-insensitive among live accounts: "Anna1" is taken while "anna1" exists; deleted
        // accounts and self are skipped, so a deleted account's name can be used again.
        for (User u : users.values()) {
            if (u != self && !u.deleted && u.name.equalsIgnoreCase(name)) {
                throw new HttpError(409, "name taken");
            }
        }
    }

    // ---- JSON shapes (keys of the app's payload classes) -----------------------------------------

    private static void person(JsonObject o, User u, String id, String name, String sex, String type) {
        // The key names differ per payload, e.g. "ui", "un", "us", "ut" for an author or "pi",
        // "pn", "ps", "pt" for a chat partner.
        o.addProperty(id, u.id);
        o.addProperty(name, u.name);
        o.addProperty(sex, u.sex);
        o.addProperty(type, u.type);
    }

    /** UserDto / LoginDto without the session part. */
    private static JsonObject userJson(User u) {
        // "y" becomes JSON null when the age is null.
        JsonObject o = new JsonObject();
        person(o, u, "i", "n", "s", "t");
        o.addProperty("ad", u.admin ? 1 : 0);
        o.addProperty("y", u.age);
        return o;
    }

    private static JsonObject loginJson(User u, String token) {
        // Adds the session token, status and followed advice ids to the user shape.
        JsonObject o = userJson(u);
        o.addProperty("tk", token);
        o.addProperty("st", u.status);
        JsonArray f = new JsonArray();
        u.follows.forEach(f::add);
        o.add("f", f);
        return o;
    }

    private int commentCount(Advice a) {
        // Scans every comment on each call; the "pop" order calls it from its comparator.
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.advice == a && !c.deleted) {
                n++;
            }
        }
        return n;
    }

    /** AdviceDto. */
    private JsonObject adviceJson(Advice a) {
        // "c" is the category's name, not its id; "cc" counts live comments.
        JsonObject o = new JsonObject();
        o.addProperty("i", a.id);
        person(o, a.author, "ui", "un", "us", "ut");
        o.addProperty("ad", a.author.admin ? 1 : 0);
        o.addProperty("m", a.text);
        o.addProperty("c", a.category.name);
        o.addProperty("co", a.category.color);
        o.addProperty("d", iso(a.created));
        o.addProperty("cc", commentCount(a));
        return o;
    }

    /** ChatPayload (the realtime "c1" comment): the CommentDto keys without the votes. */
    private static JsonObject commentPush(Comment c) {
        // Used for the realtime push and as the base of commentJson.
        JsonObject o = new JsonObject();
        o.addProperty("i", c.id);
        person(o, c.author, "ui", "un", "us", "ut");
        o.addProperty("ad", c.author.admin ? 1 : 0);
        o.addProperty("m", c.text);
        o.addProperty("d", iso(c.created));
        return o;
    }

    /** CommentDto as seen by viewer (myVote is null without a vote). */
    private static JsonObject commentJson(Comment c, User viewer) {
        JsonObject o = commentPush(c);
        // "mv" is null when there is no viewer or the viewer has not voted; "vu" and "vd" count up
        // (1) and down (2) votes.
        Integer mine = viewer == null ? null : c.votes.get(viewer.id);
        o.addProperty("mv", mine);
        o.addProperty("vu", c.count(1));
        o.addProperty("vd", c.count(2));
        // Only answers carry "ri", "rn", "rm", copied when the comment was written, so later
        // renames do not change them.
        if (c.reply != null) {
            o.addProperty("ri", c.reply[0]);
            o.addProperty("rn", c.reply[1]);
            o.addProperty("rm", c.reply[2]);
        }
        return o;
    }

    /** MessagePayload ("h1") and UserRef share the shape: sender id, text, date. */
    private static JsonObject messageJson(Message msg, String idKey) {
        // idKey is "u" in history rows and "i" in the realtime push.
        JsonObject o = new JsonObject();
        o.addProperty(idKey, msg.from.id);
        o.addProperty("m", msg.text);
        o.addProperty("d", iso(msg.date));
        if (msg.invite) {
            o.addProperty("v", true);
        }
        return o;
    }

    // ---- account -----------------------------------------------------------------------------

    private User bySocial(String social, String token) {
        // Deleted accounts are skipped, so signing in again with a deleted account's token creates
        // a new account.
        for (User u : users.values()) {
            if (!u.deleted && social.equals(u.social) && token.equals(u.socialToken)) {
                return u;
            }
        }
        return null;
    }

    private static String social(String s) {
        // Returns the value unchanged; only its check matters to callers.
        if (!SOCIALS.contains(s)) {
            throw new HttpError(404, "unknown sign-in provider " + s);
        }
        return s;
    }

    private Response startSession(User u, String adsId) {
        // Both the account's ban and a banned device stop the session; the device is recorded only
        // after this check. Each call adds a new 32-character token and leaves older tokens valid.
        if (u.banned || (adsId != null && bannedAdsIds.contains(adsId))) {
            throw new HttpError(403, "user blocked");
        }
        if (adsId != null) {
            u.adsIds.add(adsId);
        }
        String token = secret(16);
        u.tokens.add(token);
        u.lastUse = now();
        return ok(loginJson(u, token));
    }

    /** E1: an unknown social account answers 404, which sends the app to registration. */
    private Response login(Request r, String social) {
        // The provider is checked before the body; "i", the ads id, is optional.
        social(social);
        String token = need(r.body, "t");
        User u = bySocial(social, token);
        if (u == null) {
            throw new HttpError(404, "no account for this sign-in");
        }
        return startSession(u, str(r.body, "i"));
    }

    /** E2: body MutableStatus {t token, n name, s sex, y age, p push id, i ads id, a avatar}. */
    private Response sign(Request r, String social) {
        social(social);
        // A known provider-plus-token just logs in, with the same device checks; name, sex, age
        // and the rest are ignored then.
        JsonObject b = r.body;
        String token = need(b, "t");
        String adsId = str(b, "i");
        User existing = bySocial(social, token);
        if (existing != null) {
            return startSession(existing, adsId);
        }
        // A banned device is refused before any field is validated.
        if (adsId != null && bannedAdsIds.contains(adsId)) {
            throw new HttpError(403, "device blocked");
        }
        String name = need(b, "n").trim();
        validName(name);
        String sex = need(b, "s");
        if (!sex.equals("man") && !sex.equals("woman")) {
            throw new HttpError(400, "sex must be man or woman");
        }
        // Missing, 12 or 101 all answer 400.
        Integer age = integer(str(b, "y"), "y");
        if (age == null || age < 13 || age > 100) {
            throw new HttpError(400, "age must be 13 to 100");
        }
        Integer avatar = integer(str(b, "a"), "a");
        freeName(name, null);
        // Counts live accounts that already used this ads id; with 3 of them a fourth sign-up
        // answers 413. Deleted accounts do not count.
        if (adsId != null) {
            long same = users.values().stream().filter(u -> !u.deleted && u.adsIds.contains(adsId)).count();
            if (same >= MAX_ACCOUNTS_PER_DEVICE) {
                throw new HttpError(413, "too many accounts on this device");
            }
        }
        User u = new User();
        u.id = java.util.UUID.randomUUID().toString();
        u.social = social;
        u.socialToken = token;
        u.name = name;
        u.sex = sex;
        u.age = age;
        // Missing, 0 or 16 become 1.
        u.type = avatar == null || avatar < 1 || avatar > 15 ? 1 : avatar;
        String push = str(b, "p");
        // Keeping the marker as null means the push-id match in infoOf does not link every account
        // that sent it.
        u.pushId = "PUSH_ERROR".equals(push) ? null : push;
        u.created = now();
        users.put(u.id, u);
        event(u, "created", name);
        return startSession(u, adsId);
    }

    private Response pushToken(Request r) {
        // Replaces the stored push id with the body's "t".
        user(r).pushId = need(r.body, "t");
        return done();
    }

    /** E4: {n name, t avatar type}; a name used by another account answers 409. */
    private Response editProfile(Request r) {
        User u = user(r);
        // Self is skipped in freeName, so keeping one's own name or changing only its case passes;
        // the "name" event is logged only when the text differs exactly.
        String name = need(r.body, "n").trim();
        validName(name);
        freeName(name, u);
        Integer type = integer(str(r.body, "t"), "t");
        if (!name.equals(u.name)) {
            u.name = name;
            event(u, "name", name);
        }
        // Without "t" the avatar type stays as it was.
        if (type != null) {
            u.type = type;
        }
        return ok(userJson(u));
    }

    /** E5: deletes the account; its sessions end and its name becomes free. */
    private Response deleteAccount(Request r) {
        // Uses caller(), not user(), so a banned account can still delete itself. Clearing the
        // tokens makes every later request with them answer 401; advices and comments stay.
        User u = caller(r);
        if (u == null) {
            throw new HttpError(401, "a valid session is needed");
        }
        u.deleted = true;
        u.tokens.clear();
        u.follows.clear();
        event(u, "deleted", null);
        return done();
    }

    /**
     * E6: {d: the purchase's original JSON, s: its signature}. The purchase must name a product
     * this server sells (remove_ads, a premium status group, a premium plan or an avatar image), be
     * in the purchased state, carry
     * a purchase token not used by another account, and come with a signature (not checked
     * further: there is no store key here). Accepted purchases are kept on the account.
     */
    private Response purchase(Request r) {
        User u = user(r);
        // "d" is the purchase's JSON as a string, parsed below; "s" only has to be present and
        // non-blank.
        String data = need(r.body, "d");
        need(r.body, "s");
        JsonObject p;
        try {
            p = JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "purchase data is not JSON");
        }
        String sku = need(p, "productId");
        String token = need(p, "purchaseToken");
        // A number 0 reads as "0" through str; a missing state is accepted and any other value
        // answers 400.
        String state = str(p, "purchaseState");
        if (state != null && !state.equals("0")) {
            throw new HttpError(400, "not purchased");
        }
        // Accepted: remove_ads, a premium status group's type, a plan's product, or a sold avatar
        // image.
        boolean known = sku.equals("remove_ads")
                || statusGroups.stream().anyMatch(g -> g.premium && g.type.equals(sku))
                || plans.stream().anyMatch(pl -> pl.sku.equals(sku))
                || avatarTabs.stream().anyMatch(t -> t.images.containsValue(sku));
        if (!known) {
            throw new HttpError(400, "unknown product " + sku);
        }
        // The same account may send a purchase again; only a token held by another account answers
        // 409.
        String owner = purchaseTokens.get(token);
        if (owner != null && !owner.equals(u.id)) {
            throw new HttpError(409, "purchase belongs to another account");
        }
        purchaseTokens.put(token, u.id);
        u.skus.add(sku);
        return done();
    }

    // ---- premium and avatars ----------------------------------------------------------------

    /** The premium plans by key (m monthly, y yearly): {i: product id, p: price, n: note, d: discount}. */
    private Response plans() {
        // An object keyed by plan key, e.g. {"m": {...}, "y": {...}}.
        JsonObject out = new JsonObject();
        for (Plan pl : plans) {
            JsonObject o = new JsonObject();
            o.addProperty("i", pl.sku);
            o.addProperty("p", pl.price);
            o.addProperty("n", pl.note);
            o.addProperty("d", pl.discount);
            out.add(pl.key, o);
        }
        return ok(out);
    }

    private boolean isPremium(User u) {
        // Owning any plan's product counts; a null user is never premium.
        return u != null && plans.stream().anyMatch(pl -> u.skus.contains(pl.sku));
    }

    /** {p: 1} when the caller holds an accepted purchase of a premium plan, else {p: 0}. */
    private Response premium(Request r) {
        JsonObject o = new JsonObject();
        o.addProperty("p", isPremium(user(r)) ? 1 : 0);
        return ok(o);
    }

    /**
     * The avatar tabs: [{t: tag, c: [colours, hex RGB], i: [{n: image, p: product id, y: inapp|subs}]}]. An
     * image the caller may use (free, bought, or within the plan it subscribes) comes without p and y.
     */
    private Response avatars(Request r) {
        // The session is optional: without one only free images count as owned.
        User u = caller(r);
        List<JsonObject> out = new ArrayList<>();
        for (AvatarTab t : avatarTabs) {
            JsonObject o = new JsonObject();
            o.addProperty("t", t.tag);
            JsonArray colors = new JsonArray();
            t.colors.forEach(colors::add);
            o.add("c", colors);
            List<JsonObject> images = new ArrayList<>();
            t.images.forEach((name, sku) -> {
                JsonObject i = new JsonObject();
                i.addProperty("n", name);
                // Example without purchases: face3 gets p "avatar_face3" and y "inapp", face4 gets
                // p "premium_yearly" and y "subs", face1 gets neither. Owned means holding exactly
                // that product.
                boolean subs = plans.stream().anyMatch(pl -> pl.sku.equals(sku));
                boolean owned = sku == null || u != null && u.skus.contains(sku);
                if (!owned) {
                    i.addProperty("p", sku);
                    i.addProperty("y", subs ? "subs" : "inapp");
                }
                images.add(i);
            });
            o.add("i", array(images));
            out.add(o);
        }
        return ok(array(out));
    }

    // ---- blocks ------------------------------------------------------------------------------

    private Response blocks(Request r) {
        // In the order the blocks were made; users map never drops accounts, so blocked users
        // deleted later still appear.
        User u = user(r);
        List<JsonObject> out = new ArrayList<>();
        u.blocks.forEach((id, blk) -> {
            User other = users.get(id);
            JsonObject o = new JsonObject();
            person(o, other, "i", "n", "s", "t");
            o.addProperty("tb", blk.tab);
            o.addProperty("d", iso(blk.date));
            out.add(o);
        });
        return ok(array(out));
    }

    /** tab is the FeedTab index where the block was made: 0 chat, 1 feed. */
    private Response block(Request r, String userId, int tab) {
        // Blocking someone already blocked keeps the first tab and date and still answers 204.
        User u = user(r);
        User other = someone(userId);
        if (other == u) {
            throw new HttpError(400, "cannot block yourself");
        }
        Block b = u.blocks.get(other.id);
        if (b == null) {
            b = new Block();
            b.tab = tab;
            b.date = now();
            u.blocks.put(other.id, b);
        }
        return done();
    }

    private Response unblock(Request r, String userId) {
        User u = user(r);
        // 404 when the caller had not blocked that id.
        if (u.blocks.remove(userId) == null) {
            throw new HttpError(404, "user not blocked");
        }
        return done();
    }

    /**
     * Blocked words of the caller: GET lists them, POST {t} adds one (kept once, case-insensitive),
     * DELETE ?t= removes one (404 when absent), PUT {p} pauses or resumes the filter. Each answers
     * the whole state {p paused, t words}.
     */
    private Response blockText(Request r) {
        User u = user(r);
        switch (r.method) {
            case "POST": {
                // Length is checked after trimming. Adding ignores case, but DELETE matches exact
                // text, so removing "Spam" when "spam" is stored answers 404.
                String text = need(r.body, "t").trim();
                if (text.length() > 100) {
                    throw new HttpError(400, "'t' is longer than 100");
                }
                if (u.blockTexts.stream().noneMatch(t -> t.equalsIgnoreCase(text))) {
                    u.blockTexts.add(text);
                }
                break;
            }
            case "DELETE": {
                String text = r.query.get("t");
                if (text == null || !u.blockTexts.remove(text)) {
                    throw new HttpError(404, "text not blocked");
                }
                break;
            }
            case "PUT":
                // Read through bool, so only "1" or "true" pauses.
                u.blockTextPaused = bool(need(r.body, "p"));
                break;
            case "GET":
                break;
            default:
                // Only GET, POST, DELETE and PUT are handled.
                throw new HttpError(405, "method not allowed");
        }
        JsonObject o = new JsonObject();
        o.addProperty("p", u.blockTextPaused);
        JsonArray words = new JsonArray();
        u.blockTexts.forEach(words::add);
        o.add("t", words);
        return ok(o);
    }

    /** Users by ?s= part of the name, ?p= page: live accounts with a visible profile, not the caller nor the ones it blocked. */
    private Response findUsers(Request r) {
        User u = user(r);
        String search = r.query.get("s");
        // A missing or blank s matches every name. Users who blocked the caller still appear; only
        // those the caller blocked are left out.
        String needle = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> out = users.values().stream()
                .filter(o -> o != u && !o.deleted && !o.banned && !o.profileHidden && !u.blocks.containsKey(o.id))
                .filter(o -> o.name.toLowerCase(Locale.ROOT).contains(needle))
                .sorted(Comparator.comparing(o -> o.name.toLowerCase(Locale.ROOT)))
                .map(Backend::userJson)
                .collect(Collectors.toList());
        // Sorted by lower-case name, then paged by 16.
        return ok(array(page(out, integer(r.query.get("p"), "p"), PAGE)));
    }

    /**
     * The caller's chat-request, profile and notification settings: {c open|permission|blocked,
     * h hidden, pt complete|reduced, n notifications on, nm messages, np message preview,
     * ns sound, nv vibrate, nh light, nc compact}.
     */
    private Response userConfig(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("c", u.chatType);
        o.addProperty("h", u.profileHidden);
        o.addProperty("pt", u.profileType);
        // Picks addProperty(String, Boolean), so each setting is a JSON boolean.
        u.notify.forEach(o::addProperty);
        return ok(o);
    }

    /** PUT config: any of c, h, pt; an unknown value answers 400 and nothing is changed. */
    private Response updateUserConfig(Request r) {
        User u = user(r);
        String chat = str(r.body, "c");
        String type = str(r.body, "pt");
        // c and pt are both validated before any field changes.
        if (chat != null && !Set.of("open", "permission", "blocked").contains(chat)) {
            throw new HttpError(400, "'c' must be open, permission or blocked");
        }
        if (type != null && !Set.of("complete", "reduced").contains(type)) {
            throw new HttpError(400, "'pt' must be complete or reduced");
        }
        if (chat != null) u.chatType = chat;
        if (type != null) u.profileType = type;
        // h and the notification keys take any value through bool ("0" or "no" give false); only
        // keys already in the map are read.
        if (str(r.body, "h") != null) u.profileHidden = bool(str(r.body, "h"));
        for (String key : u.notify.keySet()) {
            if (str(r.body, key) != null) u.notify.put(key, bool(str(r.body, key)));
        }
        return userConfig(u);
    }

    /** The caller deletes its own data of one kind (?d=advices|comments|chats); 400 for another kind. */
    private Response deleteOwnData(Request r) {
        User u = user(r);
        String kind = r.query.get("d");
        if ("advices".equals(kind)) {
            // |= leaves already-deleted items deleted and flags the caller's own.
            advices.values().forEach(a -> a.deleted |= a.author == u);
        } else if ("comments".equals(kind)) {
            comments.values().forEach(c -> c.deleted |= c.author == u);
        } else if ("chats".equals(kind)) {
            // Chats are only hidden for the caller: the other side keeps them, and a new message
            // clears hiddenFor.
            chats.values().forEach(c -> {
                if (c.has(u)) c.hiddenFor.add(u.id);
            });
        } else {
            throw new HttpError(400, "'d' must be advices, comments or chats");
        }
        // The event's extra records which kind was deleted.
        event(u, "data", kind);
        return done();
    }

    // ---- categories and advices ----------------------------------------------------------------

    /** The sticker catalogue, a small seeded list: groups {i, n, s: stickers {i, u picture, p premium}}. */
    private Response stickers() {
        String[][] groups = {{"basic", "Basic", "smile", "wave"}, {"gold", "Gold", "crown"}};
        List<JsonObject> out = new ArrayList<>();
        for (String[] g : groups) {
            JsonObject group = new JsonObject();
            group.addProperty("i", g[0]);
            group.addProperty("n", g[1]);
            List<JsonObject> stickers = new ArrayList<>();
            for (int i = 2; i < g.length; i++) {
                JsonObject st = new JsonObject();
                st.addProperty("i", g[i]);
                st.addProperty("u", "/stickers/" + g[0] + "/" + g[i] + ".png");
                // Only stickers of the "gold" group are marked premium.
                st.addProperty("p", g[0].equals("gold"));
                stickers.add(st);
            }
            group.add("s", array(stickers));
            out.add(group);
        }
        return ok(array(out));
    }

    private Response categories() {
        List<JsonObject> out = new ArrayList<>();
        for (Category c : categories) {
            JsonObject o = new JsonObject();
            o.addProperty("i", c.id);
            o.addProperty("n", c.name);
            o.addProperty("b", c.picture);
            o.addProperty("p", c.color);
            // Adult flag as 1 or 0.
            o.addProperty("a", c.adult ? 1 : 0);
            out.add(o);
        }
        return ok(array(out));
    }

    /**
     * E21-E23. i=<id>: that advice or []. f=1: the caller's followed advices by latest activity.
     * Else the advices of {lang}: c = category ids (comma list), s = text to find ("@name" = by
     * that author), o = new|pop|rnd|my, p = page from 1, d = date cursor (older than d, for the
     * newest-first order), l = page size. Authors the caller blocked are left out. r is ignored.
     */
    private Response advices(Request r) {
        Map<String, String> q = r.query;
        if (q.containsKey("i")) {
            // Found by id in any language and without a session; an unknown or deleted id gives an
            // empty list, not 404.
            Advice a = advices.get(q.get("i"));
            List<JsonObject> out = new ArrayList<>();
            if (a != null && !a.deleted) {
                out.add(adviceJson(a));
            }
            return ok(array(out));
        }
        Integer limit = integer(q.get("l"), "l");
        // l missing or below 1 gives 16; l=500 is capped to 100.
        int size = limit == null || limit < 1 ? PAGE : Math.min(limit, 100);
        Integer page = integer(q.get("p"), "p");
        if (bool(q.get("f"))) {
            // The followed list needs a session and ignores language, category and search; the
            // advice with the latest comment comes first.
            User u = user(r);
            List<Advice> list = new ArrayList<>();
            for (String id : u.follows) {
                Advice a = advices.get(id);
                if (a != null && !a.deleted) {
                    list.add(a);
                }
            }
            list.sort(Comparator.comparing((Advice a) -> a.lastActivity).reversed());
            return ok(array(page(list, page, size).stream().map(this::adviceJson).collect(Collectors.toList())));
        }
        User viewer = caller(r);
        // An empty o= passes getOrDefault as "" and is then treated as "new".
        String order = q.getOrDefault("o", "new");
        if (order == null || order.isBlank()) {
            order = "new";
        }
        Set<Integer> cats = new HashSet<>();
        String c = q.get("c");
        if (c != null) {
            // "1,,3" gives {1, 3} because blank parts read as null; "x" answers 400.
            for (String part : c.split(",")) {
                Integer id = integer(part, "c");
                if (id != null) {
                    cats.add(id);
                }
            }
        }
        String search = q.get("s") == null ? "" : q.get("s").trim().toLowerCase(Locale.ROOT);
        // "my" filters by the viewer, so it needs a session.
        if (order.equals("my") && viewer == null) {
            throw new HttpError(401, "a valid session is needed");
        }
        List<Advice> list = new ArrayList<>();
        for (Advice a : advices.values()) {
            if (a.deleted || !a.lang.equals(r.lang)) continue;
            if (!cats.isEmpty() && !cats.contains(a.category.id)) continue;
            if (viewer != null && viewer.blocks.containsKey(a.author.id)) continue;
            if (order.equals("my") && a.author != viewer) continue;
            // "@anna1" matches authors named exactly anna1 in any case, not a part of the name.
            if (search.startsWith("@")) {
                if (!a.author.name.toLowerCase(Locale.ROOT).equals(search.substring(1))) continue;
            } else if (!search.isEmpty() && !a.text.toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            list.add(a);
        }
        Comparator<Advice> newest = Comparator.comparing((Advice a) -> a.created).reversed();
        Instant cursor = parseDate(q.get("d"));
        switch (order) {
            case "pop":
                // Most live comments first, ties newest first.
                list.sort(Comparator.comparingInt(this::commentCount).reversed().thenComparing(newest));
                break;
            case "rnd":
                // Sorted first so the shuffle's input order is fixed; the Random is seeded from
                // the hash of r's text ("null" when absent), so the same r gives the same order on
                // every page and a new r reshuffles.
                list.sort(newest);
                Collections.shuffle(list, new Random(String.valueOf(q.get("r")).hashCode()));
                break;
            default:
                list.sort(newest);
                // With a cursor only advices created before d remain and the page is forced to 1,
                // so p is ignored. "pop" and "rnd" ignore d, though a malformed d still answers
                // 400.
                if (cursor != null) {
                    list.removeIf(a -> !a.created.isBefore(cursor));
                    page = 1;
                }
                break;
        }
        return ok(array(page(list, page, size).stream().map(this::adviceJson).collect(Collectors.toList())));
    }

    /** E24: {c category id, t text}; text under 20 characters answers 406. */
    private Response createAdvice(Request r) {
        User u = user(r);
        // c is required and numeric; an unknown id answers 400.
        Integer cat = integer(need(r.body, "c"), "c");
        Category category = categories.stream().filter(x -> x.id == cat).findFirst()
                .orElseThrow(() -> new HttpError(400, "no such category"));
        String text = str(r.body, "t");
        // Length is measured after trimming, and the trimmed text is stored.
        if (text == null || text.trim().length() < 20) {
            throw new HttpError(406, "advice too short");
        }
        Advice a = new Advice();
        a.id = newId();
        a.lang = r.lang;
        a.author = u;
        a.category = category;
        a.text = text.trim();
        a.created = now();
        // Starts at creation; each new comment raises it, which orders the followed list.
        a.lastActivity = a.created;
        advices.put(a.id, a);
        return ok(adviceJson(a));
    }

    private Response deleteAdvice(Request r, String id) {
        User u = user(r);
        Advice a = advice(id);
        // The author or any moderator may delete; the advice's comments are not flagged.
        if (a.author != u && !u.admin) {
            throw new HttpError(403, "not your advice");
        }
        a.deleted = true;
        return done();
    }

    private Response follow(Request r, String id, boolean on) {
        User u = user(r);
        if (on) {
            // Following needs a live advice (404 otherwise); unfollowing does not check, so a
            // deleted advice can still be unfollowed.
            advice(id);
            u.follows.add(id);
        } else {
            u.follows.remove(id);
        }
        return done();
    }

    // ---- comments ----------------------------------------------------------------------------

    private List<Comment> commentsOf(Advice a, User viewer) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            // Comments by authors the viewer blocked are dropped; with no viewer all live comments
            // stay.
            if (c.advice == a && !c.deleted && (viewer == null || !viewer.blocks.containsKey(c.author.id))) {
                list.add(c);
            }
        }
        return list;
    }

    /** E26: newest first, older than d; n tells whether older ones remain. */
    private Response comments(Request r, String adviceId) {
        User viewer = caller(r);
        Advice a = advice(adviceId);
        Instant cursor = parseDate(r.query.get("d"));
        List<Comment> list = commentsOf(a, viewer);
        // With 20 comments older than d, "n" is true and the newest 16 are sent; the client passes
        // the oldest returned date as the next d.
        list.removeIf(c -> cursor != null && !c.created.isBefore(cursor));
        list.sort(Comparator.comparing((Comment c) -> c.created).reversed());
        JsonObject o = new JsonObject();
        o.addProperty("n", list.size() > PAGE);
        o.add("i", array(page(list, 1, PAGE).stream().map(c -> commentJson(c, viewer))
                .collect(Collectors.toList())));
        return ok(o);
    }

    /** E29: the comments newer than d, oldest first. */
    private Response newComments(Request r, String adviceId) {
        User viewer = caller(r);
        Advice a = advice(adviceId);
        Instant cursor = parseDate(r.query.get("d"));
        List<Comment> list = commentsOf(a, viewer);
        // All comments newer than d, with no page limit.
        list.removeIf(c -> cursor != null && !c.created.isAfter(cursor));
        list.sort(Comparator.comparing((Comment c) -> c.created));
        return ok(array(list.stream().map(c -> commentJson(c, viewer)).collect(Collectors.toList())));
    }

    /**
     * E27: {t, r the id of the comment or advice it answers}. 404 unknown advice or answered
     * comment, 403 when the advice's author blocked the caller, 406 blank.
     * Notifies the author and the followers and pushes "c1" to the advice's room.
     */
    private Response createComment(Request r, String adviceId) {
        User u = user(r);
        Advice a = advice(adviceId);
        // Only the advice author's block of the caller matters here; the caller having blocked the
        // author does not stop the comment.
        if (a.author.blocks.containsKey(u.id)) {
            throw new HttpError(403, "not allowed");
        }
        String text = str(r.body, "t");
        if (text == null || text.isBlank()) {
            throw new HttpError(406, "empty comment");
        }
        Comment c = new Comment();
        c.id = newId();
        c.advice = a;
        c.author = u;
        c.text = text.trim();
        c.created = now();
        String to = str(r.body, "r");
        if (to != null) {
            // r equal to the advice id answers the advice; any other r must be a live comment of
            // this advice, else 404.
            Comment answered = to.equals(a.id) ? null : comment(a, to);
            c.reply = answered == null ? new String[] {a.id, a.author.name, a.text}
                    : new String[] {answered.id, answered.author.name, answered.text};
        }
        comments.put(c.id, c);
        // Moves the advice up in every follower's followed list.
        a.lastActivity = c.created;
        Set<User> told = new LinkedHashSet<>();
        // A set, so an author who follows their own advice is notified once; notify then skips the
        // commenter and blocked pairs.
        told.add(a.author);
        for (User x : users.values()) {
            if (x.follows.contains(a.id)) {
                told.add(x);
            }
        }
        for (User x : told) {
            notify(x, u, "advice", a.id, c.text);
        }
        Realtime rt = realtime;
        if (rt != null) {
            // Pushed to the advice's room without vote fields.
            rt.toAdvice(a.id, commentPush(c));
        }
        JsonObject o = new JsonObject();
        o.addProperty("i", c.id);
        return ok(o);
    }

    private Comment comment(Advice a, String id) {
        Comment c = comments.get(id);
        // A comment of another advice answers 404 even when the id exists.
        if (c == null || c.deleted || c.advice != a) {
            throw new HttpError(404, "no such comment");
        }
        return c;
    }

    /** E28: by its author, the advice's author or a moderator. */
    private Response deleteComment(Request r, String adviceId, String commentId) {
        User u = user(r);
        Comment c = comment(advice(adviceId), commentId);
        // The comment's author, the advice's author or a moderator may delete.
        if (c.author != u && c.advice.author != u && !u.admin) {
            throw new HttpError(403, "not your comment");
        }
        c.deleted = true;
        return done();
    }

    /** E30: {v: 1 up, 2 down, 0 none}; notifies the comment's author ("votecomm"). */
    private Response vote(Request r, String adviceId, String commentId) {
        User u = user(r);
        Comment c = comment(advice(adviceId), commentId);
        // v is required; a value outside 0 to 2 answers 400.
        Integer v = integer(need(r.body, "v"), "v");
        if (v < 0 || v > 2) {
            throw new HttpError(400, "vote must be 0, 1 or 2");
        }
        if (v == 0) {
            c.votes.remove(u.id);
        } else {
            c.votes.put(u.id, v);
            // The notice is keyed by advice id, so votes on any of the author's comments under one
            // advice merge into one "votecomm" notice; removing a vote sends nothing.
            notify(c.author, u, "votecomm", c.advice.id, c.text);
        }
        return done();
    }

    // ---- sharing -----------------------------------------------------------------------------

    /** {s}: whether the advice's public page is on. */
    private Response shared(Request r, String adviceId) {
        JsonObject o = new JsonObject();
        // No session needed.
        o.addProperty("s", advice(adviceId).shared);
        return ok(o);
    }

    /** Turns the advice's public page on or off; only its author may (403). */
    private Response share(Request r, String adviceId, boolean on) {
        User u = user(r);
        Advice a = advice(adviceId);
        // Only the author, not moderators.
        if (a.author != u) {
            throw new HttpError(403, "not the author");
        }
        a.shared = on;
        return done();
    }

    // ---- polls -------------------------------------------------------------------------------

    /** The advice's poll: o = options {i, t}, r = results {i, t, v votes}, m = the caller's option or null; 404 without a poll. */
    private Response poll(Request r, String adviceId) {
        // The session is optional; without one "m" is null.
        User viewer = caller(r);
        Advice a = advice(adviceId);
        if (a.pollOptions.isEmpty()) {
            throw new HttpError(404, "no poll");
        }
        List<JsonObject> options = new ArrayList<>();
        List<JsonObject> results = new ArrayList<>();
        for (int i = 0; i < a.pollOptions.size(); i++) {
            final int index = i;
            JsonObject o = new JsonObject();
            o.addProperty("i", i);
            o.addProperty("t", a.pollOptions.get(i));
            options.add(o);
            // A copy, so adding "v" leaves the option entry without it; with votes {a:0, b:1, c:0}
            // option 0 gets v=2.
            JsonObject res = o.deepCopy();
            res.addProperty("v", a.pollVotes.values().stream().filter(v -> v == index).count());
            results.add(res);
        }
        JsonObject out = new JsonObject();
        out.add("o", array(options));
        out.add("r", array(results));
        out.addProperty("m", viewer == null ? null : a.pollVotes.get(viewer.id));
        return ok(out);
    }

    /** {v: option index}: one vote a user; 409 on a second vote, 400 on an unknown option. */
    private Response votePoll(Request r, String adviceId) {
        User u = user(r);
        Advice a = advice(adviceId);
        Integer v = integer(need(r.body, "v"), "v");
        // An advice without a poll has no options, so every index answers 400 there.
        if (v < 0 || v >= a.pollOptions.size()) {
            throw new HttpError(400, "no such option");
        }
        if (a.pollVotes.containsKey(u.id)) {
            throw new HttpError(409, "already voted");
        }
        a.pollVotes.put(u.id, v);
        return done();
    }

    // ---- notifications and status ------------------------------------------------------------

    /** E33: the caller's notifications, last updated first (r is a cache buster). */
    private Response notifications(Request r) {
        User u = user(r);
        Integer pageNumber = integer(r.query.get("p"), "p");
        // Without p: the 50 most recently updated.
        List<Notice> list = notices.stream().filter(x -> x.to == u)
                .sorted(Comparator.comparing((Notice x) -> x.updated).reversed()).limit(50)
                .collect(Collectors.toList());
        if (pageNumber != null) {
            // p (the newer list's page, from 1) pages all of them by PAGE
            list = page(notices.stream().filter(x -> x.to == u)
                    .sorted(Comparator.comparing((Notice x) -> x.updated).reversed())
                    .collect(Collectors.toList()), pageNumber, PAGE);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Notice x : list) {
            JsonObject o = new JsonObject();
            // The latest sender's name and avatar.
            person(o, x.from, "i", "n", "s", "t");
            o.addProperty("ac", x.action);
            o.addProperty("ai", x.actionId);
            o.addProperty("ex", x.additional);
            o.addProperty("r", x.read ? 1 : 0);
            o.addProperty("d", iso(x.updated));
            out.add(o);
        }
        return ok(array(out));
    }

    private Response deleteNotifications(Request r) {
        User u = user(r);
        notices.removeIf(x -> x.to == u);
        return done();
    }

    /** E35: {t: action, a: id} marks that notification read. */
    private Response readNotification(Request r) {
        // 204 even when nothing matched; notify keeps at most one match.
        User u = user(r);
        String action = need(r.body, "t");
        String id = need(r.body, "a");
        for (Notice x : notices) {
            if (x.to == u && x.action.equals(action) && x.actionId.equals(id)) {
                x.read = true;
            }
        }
        return done();
    }

    /** E36: premium groups read p=1 until the caller bought the group's product (its type). */
    private Response statuses(Request r) {
        // The session is optional; without one every premium group reads p=1.
        User u = caller(r);
        List<JsonObject> out = new ArrayList<>();
        for (StatusGroup g : statusGroups) {
            JsonObject o = new JsonObject();
            o.addProperty("n", g.name);
            o.addProperty("t", g.type);
            o.addProperty("p", g.premium && (u == null || !u.skus.contains(g.type)) ? 1 : 0);
            // "e" joins "id|emoji" entries with commas in insertion order.
            o.addProperty("e", g.emojis.entrySet().stream().map(e -> e.getKey() + "|" + e.getValue())
                    .collect(Collectors.joining(",")));
            out.add(o);
        }
        return ok(array(out));
    }

    /** E37: {e: status id}; a premium status not bought answers 403. */
    private Response setStatus(Request r) {
        User u = user(r);
        // 400 when no group holds the id; a premium group's status needs the group's type among
        // the caller's products.
        Integer id = integer(need(r.body, "e"), "e");
        for (StatusGroup g : statusGroups) {
            String emoji = g.emojis.get(id);
            if (emoji != null) {
                if (g.premium && !u.skus.contains(g.type)) {
                    throw new HttpError(403, "status not bought");
                }
                u.status = emoji;
                return done();
            }
        }
        throw new HttpError(400, "no such status");
    }

    private Response clearStatus(Request r) {
        user(r).status = "";
        return done();
    }

    // ---- chats -------------------------------------------------------------------------------

    /** E39: ChatDto rows (starter as user, the other side as partner), last active first. */
    private Response chatList(Request r) {
        User u = user(r);
        // Includes chats still waiting for acceptance; chats the caller hid are left out.
        List<Chat> list = chats.values().stream().filter(c -> c.has(u) && !c.hiddenFor.contains(u.id))
                .sorted(Comparator.comparing((Chat c) -> c.updated).reversed()).collect(Collectors.toList());
        List<JsonObject> out = new ArrayList<>();
        for (Chat c : list) {
            JsonObject o = new JsonObject();
            o.addProperty("t", c.token);
            // The starter always fills the user keys and the partner the partner keys, whichever
            // side is asking.
            person(o, c.starter, "ui", "un", "us", "ut");
            person(o, c.partner, "pi", "pn", "ps", "pt");
            o.addProperty("m", c.lastMessage);
            o.addProperty("d", iso(c.updated));
            out.add(o);
        }
        return ok(array(out));
    }

    /** E40: the chat token with that user (made on first use); 409 when either blocked the other. */
    private Response openChat(Request r, String userId) {
        User u = user(r);
        User other = someone(userId);
        if (other == u) {
            throw new HttpError(400, "cannot chat with yourself");
        }
        if (blocked(u, other)) {
            throw new HttpError(409, "chat blocked");
        }
        Chat chat = null;
        // A user with chatType "blocked" only refuses new chats; an existing chat still opens.
        boolean known = chats.values().stream().anyMatch(c -> c.has(u) && c.has(other));
        if (!known && other.chatType.equals("blocked")) {
            throw new HttpError(403, "this user takes no chat requests");
        }
        for (Chat c : chats.values()) {
            if (c.has(u) && c.has(other)) {
                chat = c;
            }
        }
        if (chat == null) {
            chat = new Chat();
            chat.token = secret(12);
            chat.starter = u;
            chat.partner = other;
            chat.created = now();
            chat.updated = chat.created;
            chats.put(chat.token, chat);
        }
        // Opening makes a chat the caller hid visible again for the caller.
        chat.hiddenFor.remove(u.id);
        JsonObject o = new JsonObject();
        o.addProperty("t", chat.token);
        return ok(o);
    }

    /** E41: removes the chat from the caller's list (it comes back with a new message). */
    private Response hideChat(Request r) {
        User u = user(r);
        // The token comes from ?t=; an unknown token or a chat the caller is not in answers 404.
        chatOf(u, r.query.get("t")).hiddenFor.add(u.id);
        return done();
    }

    /** E7: {t: chat token}: the caller blocks the other side (tab 0 = chat). */
    private Response blockChat(Request r) {
        User u = user(r);
        Chat c = chatOf(u, need(r.body, "t"));
        // block calls user(r) again on the same request, so it acts for the same caller.
        return block(r, c.other(u).id, 0);
    }

    /** E42 (older than d, newest first, 16) and E44 (newer than d, oldest first): UserRef rows. */
    private Response history(Request r, boolean newer) {
        User u = user(r);
        Chat c = chatOf(u, r.query.get("t"));
        Instant cursor = parseDate(r.query.get("d"));
        List<Message> list = new ArrayList<>(c.messages);
        if (newer) {
            // Newer than d, oldest first, no page limit.
            list.removeIf(x -> cursor != null && !x.date.isAfter(cursor));
        } else {
            // Older than d, reversed to newest first, then the first 16.
            list.removeIf(x -> cursor != null && !x.date.isBefore(cursor));
            Collections.reverse(list);
            list = page(list, 1, PAGE);
        }
        return ok(array(list.stream().map(x -> messageJson(x, "u")).collect(Collectors.toList())));
    }

    /** The chat screen's invite: {t token, m text (20 characters or more)}; kept as a message marked "v". */
    private Response sendInvite(Request r) {
        // 400 when m trimmed is under 20 characters; the stored text is m as sent.
        if (need(r.body, "m").trim().length() < 20) {
            throw new HttpError(400, "invite too short");
        }
        return sendMessage(r, true);
    }

    /** E43: {t token, m text}; 409 when blocked. Notifies the other side and pushes "h1". */
    private Response sendMessage(Request r) {
        return sendMessage(r, false);
    }

    private Response sendMessage(Request r, boolean invite) {
        User u = user(r);
        Chat c = chatOf(u, need(r.body, "t"));
        String text = need(r.body, "m");
        User other = c.other(u);
        // Blocks either way, a deleted or banned other side, or a denied chat all answer 409.
        if (blocked(u, other) || other.deleted || other.banned || c.denied) {
            throw new HttpError(409, "chat blocked");
        }
        Message msg = new Message();
        msg.from = u;
        msg.text = text;
        msg.date = now();
        msg.invite = invite;
        // The partner writing back accepts the chat. The starter's first message into a chat not
        // yet accepted also sends a "chat_request" notice keyed by the starter's id; later
        // messages only send "chat".
        if (u == c.partner) {
            c.accepted = true;
        } else if (!c.accepted && !c.denied && c.messages.isEmpty()) {
            notify(other, u, "chat_request", u.id, text);
        }
        c.messages.add(msg);
        c.lastMessage = text;
        c.updated = msg.date;
        // Brings the chat back into both members' lists.
        c.hiddenFor.clear();
        // Keyed by chat token, so repeated messages keep refreshing one notice.
        notify(other, u, "chat", c.token, text);
        Realtime rt = realtime;
        if (rt != null) {
            rt.toChat(c.token, messageJson(msg, "i"));
        }
        JsonObject o = new JsonObject();
        // The stored message time, which the client can use as its next d.
        o.addProperty("d", iso(msg.date));
        return ok(o);
    }

    // ---- chat requests -------------------------------------------------------------------------

    /** The chats others started with the caller that the caller has not accepted, answered or denied. */
    private List<Chat> requestsOf(User u) {
        return chats.values().stream()
                .filter(c -> c.partner == u && !c.accepted && !c.denied && !c.messages.isEmpty()
                        && !blocked(u, c.starter) && !c.starter.deleted)
                .sorted(Comparator.comparing((Chat c) -> c.updated).reversed()).collect(Collectors.toList());
    }

    private Chat requestFrom(User u, String userId) {
        // Looked up by the asking user's id, not by chat token.
        for (Chat c : requestsOf(u)) {
            if (c.starter.id.equals(userId)) {
                return c;
            }
        }
        throw new HttpError(404, "no such chat request");
    }

    /** ChatRequestDto rows: the asking user (i, n, s, t), the chat token, its last message and date. */
    private Response chatRequests(Request r) {
        User u = user(r);
        List<JsonObject> out = new ArrayList<>();
        for (Chat c : requestsOf(u)) {
            JsonObject o = new JsonObject();
            person(o, c.starter, "i", "n", "s", "t");
            // Here the token's key is "tk", not "t".
            o.addProperty("tk", c.token);
            o.addProperty("m", c.lastMessage);
            o.addProperty("d", iso(c.updated));
            out.add(o);
        }
        return ok(array(out));
    }

    /** Accepting opens the chat for both sides and tells the asking user (chat_accept). */
    private Response acceptChatRequest(Request r, String userId) {
        User u = user(r);
        Chat c = requestFrom(u, userId);
        // Sets the same flag that a reply from the partner would.
        c.accepted = true;
        notify(c.starter, u, "chat_accept", c.token, null);
        return done();
    }

    /** b=1 also blocks the asking user (tab 0 = chat). A denied chat takes no more messages. */
    private Response denyChatRequest(Request r, String userId) {
        User u = user(r);
        Chat c = requestFrom(u, userId);
        // The chat is hidden for the caller only; the starter still sees it but gets 409 when
        // writing.
        c.denied = true;
        c.hiddenFor.add(u.id);
        if (bool(r.query.get("b"))) {
            // block runs user(r) again and keeps an existing block's first tab.
            block(r, c.starter.id, 0);
        }
        return done();
    }

    private Response denyAllChatRequests(Request r) {
        User u = user(r);
        // Same as denying each listed request, without the block option.
        for (Chat c : requestsOf(u)) {
            c.denied = true;
            c.hiddenFor.add(u.id);
        }
        return done();
    }

    // ---- testimonies ---------------------------------------------------------------------------

    /** {u user, m text}: asks to write a testimony on that user's profile (notifies "testimony"). */
    private Response requestTestimony(Request r) {
        User u = user(r);
        User to = someone(need(r.body, "u"));
        // 409 for oneself or a block either way; each request gets its own id, so each has its own
        // notice.
        if (to == u || blocked(u, to)) {
            throw new HttpError(409, "testimony not allowed");
        }
        Testimony t = new Testimony();
        t.id = newId();
        t.from = u;
        t.to = to;
        t.text = need(r.body, "m");
        t.date = now();
        testimonies.put(t.id, t);
        notify(to, u, "testimony", t.id, t.text);
        return done();
    }

    private List<Testimony> pendingTestimonies(User u) {
        // Accepted requests and those from deleted writers are left out; newest first.
        return testimonies.values().stream().filter(t -> t.to == u && !t.accepted && !t.from.deleted)
                .sorted(Comparator.comparing((Testimony t) -> t.date).reversed()).collect(Collectors.toList());
    }

    private Testimony pendingTestimony(User u, String id) {
        // Accepted or another user's testimony answers 404; a deleted writer is not checked here.
        Testimony t = testimonies.get(id);
        if (t == null || t.to != u || t.accepted) {
            throw new HttpError(404, "no such testimony request");
        }
        return t;
    }

    /** TestimonyDto rows: id, the writer (ui, un, us, ut), text and date. */
    private Response testimonies(Request r) {
        User u = user(r);
        List<JsonObject> out = new ArrayList<>();
        for (Testimony t : pendingTestimonies(u)) {
            JsonObject o = new JsonObject();
            o.addProperty("i", t.id);
            person(o, t.from, "ui", "un", "us", "ut");
            o.addProperty("m", t.text);
            o.addProperty("d", iso(t.date));
            out.add(o);
        }
        return ok(array(out));
    }

    private Response acceptTestimony(Request r, String id) {
        // The testimony stays stored with accepted set, so it leaves the pending list.
        pendingTestimony(user(r), id).accepted = true;
        return done();
    }

    /** b=1 also blocks the writer (tab 1 = feed). */
    private Response denyTestimony(Request r, String id) {
        Testimony t = pendingTestimony(user(r), id);
        // Denying removes it; b=1 also blocks the writer.
        testimonies.remove(id);
        if (bool(r.query.get("b"))) {
            block(r, t.from.id, 1);
        }
        return done();
    }

    private Response clearTestimonies(Request r) {
        User u = user(r);
        // Only pending ones are removed; accepted testimonies stay.
        pendingTestimonies(u).forEach(t -> testimonies.remove(t.id));
        return done();
    }

    // ---- gifs and stickers of the chat screen ---------------------------------------------------

    /** id, title, search words; the first eight are GIFs, the rest stickers. */
    private static final String[][] GIFS = {
            {"g1", "Happy dance", "happy dance party joy"}, {"g2", "Thumbs up", "ok yes thumbs good"},
            {"g3", "Crying cat", "sad cry cat tears"}, {"g4", "Big hug", "hug love care friend"},
            {"g5", "Facepalm", "facepalm oops fail"}, {"g6", "Laughing", "laugh lol funny happy"},
            {"g7", "Thank you", "thanks thank grateful"}, {"g8", "Good night", "night sleep bye"},
            {"s1", "Heart", "love heart care"}, {"s2", "Smiling sun", "happy sun smile"},
            {"s3", "Sad cloud", "sad rain cloud"}, {"s4", "Waving hand", "hello hi bye wave"}};

    /** The chat's GIF/sticker search: q words matched in title and words (all when blank), y gif|sticker. */
    private Response gifs(Request r) {
        // Needs a session; y defaults to "gif", anything but gif or sticker answers 400.
        user(r);
        String type = r.query.getOrDefault("y", "gif");
        if (!type.equals("gif") && !type.equals("sticker")) {
            throw new HttpError(400, "unknown type");
        }
        String q = r.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        for (String[] g : GIFS) {
            // The id prefix decides: ids starting with "s" are stickers.
            boolean sticker = g[0].startsWith("s");
            if (sticker != type.equals("sticker")) continue;
            String words = (g[1] + " " + g[2]).toLowerCase(Locale.ROOT);
            // Every whitespace-separated word must be a part of title plus words: "happy" with
            // y=gif finds g1 and g6, and "sad" with y=sticker finds s3.
            if (!q.isEmpty() && !Arrays.stream(q.split("\\s+")).allMatch(words::contains)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("i", g[0]);
            o.addProperty("n", g[1]);
            o.addProperty("l", "/media/" + type + "/" + g[0] + ".gif");
            o.addProperty("y", type);
            out.add(o);
        }
        return ok(array(out));
    }

    // ---- reports, warnings, moderation ---------------------------------------------------------

    /** E14: {u reported user, a advice id or null, y advice|comment, c cause, t reported text}. */
    private Response report(Request r) {
        // Reporting oneself answers 400; an unknown or deleted user 404.
        User u = user(r);
        User reported = someone(need(r.body, "u"));
        if (reported == u) {
            throw new HttpError(400, "cannot report yourself");
        }
        Report rep = new Report();
        rep.reporter = u;
        rep.reported = reported;
        rep.topic = str(r.body, "a");
        Advice a = rep.topic == null ? null : advices.get(rep.topic);
        // A report on a known advice is filed under that advice's language; otherwise under the
        // request's.
        rep.lang = a != null ? a.lang : r.lang;
        rep.type = str(r.body, "y");
        rep.cause = need(r.body, "c");
        // A missing text is stored as "".
        rep.text = str(r.body, "t") == null ? "" : str(r.body, "t");
        rep.date = now();
        reports.add(rep);
        return done();
    }

    /** E15: reported users of {lang}, grouped; b=true also lists users already dealt with. */
    private Response reportedUsers(Request r) {
        admin(r);
        boolean all = bool(r.query.get("b"));
        Map<User, List<Report>> byUser = new LinkedHashMap<>();
        for (Report rep : reports) {
            // Only reports in the request's language; b=true adds closed ones.
            if (rep.lang.equals(r.lang) && (all || rep.open)) {
                byUser.computeIfAbsent(rep.reported, k -> new ArrayList<>()).add(rep);
            }
        }
        List<User> order = new ArrayList<>(byUser.keySet());
        // Reports are appended in time order, so the last of each group is the newest, and users
        // with the newest report come first.
        order.sort(Comparator.comparing((User w) -> last(byUser.get(w)).date).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (User who : order) {
            List<Report> list = byUser.get(who);
            Report last = last(list);
            JsonObject o = new JsonObject();
            person(o, who, "ui", "un", "us", "ut");
            o.addProperty("c", last.cause);
            // 3 reports by 2 reporters give td 2 and tt 3.
            o.addProperty("td", list.stream().map(x -> x.reporter).distinct().count());
            o.addProperty("tt", list.size());
            o.addProperty("d", iso(last.date));
            out.add(o);
        }
        return ok(array(out));
    }

    private static Report last(List<Report> list) {
        // Groups are made on their first report, so the list is never empty.
        return list.get(list.size() - 1);
    }

    /** E16: blocks the account (ip=1 also blocks the devices it used) and closes its reports. */
    private Response ban(Request r, String userId) {
        admin(r);
        User who = someone(userId);
        boolean devices = bool(r.query.get("ip"));
        // From then on user() answers 403 and startSession refuses; with ip=1 every ads id the
        // account used is refused too, including for new sign-ups.
        who.banned = true;
        if (devices) {
            bannedAdsIds.addAll(who.adsIds);
        }
        // Closes the user's reports in every language.
        reports.forEach(x -> {
            if (x.reported == who) {
                x.open = false;
            }
        });
        event(who, "blocked", devices ? "ip" : null);
        return done();
    }

    /** E13: {a: delete the user's advices, c: delete the user's comments}. */
    private Response deleteData(Request r, String userId) {
        admin(r);
        // Read from users directly, so deleted accounts can still be cleaned.
        User who = users.get(userId);
        if (who == null) {
            throw new HttpError(404, "no such user");
        }
        // a and c read through bool; each flags the user's advices or comments deleted.
        if (bool(str(r.body, "a"))) {
            advices.values().forEach(a -> a.deleted |= a.author == who);
        }
        if (bool(str(r.body, "c"))) {
            comments.values().forEach(c -> c.deleted |= c.author == who);
        }
        return done();
    }

    /** E17: ListsPayload {d: the reports on the user (ItemPayload), t: the account's events}. */
    private Response reportsOf(Request r, String userId) {
        admin(r);
        User who = users.get(userId);
        if (who == null) {
            throw new HttpError(404, "no such user");
        }
        List<JsonObject> items = new ArrayList<>();
        for (Report rep : reports) {
            if (rep.reported != who) continue;
            JsonObject o = new JsonObject();
            o.addProperty("i", rep.topic);
            o.addProperty("tg", rep.type);
            person(o, who, "ui", "un", "us", "ut");
            o.addProperty("m", rep.text);
            person(o, rep.reporter, "ai", "an", "as", "at");
            o.addProperty("c", rep.cause);
            o.addProperty("d", iso(rep.date));
            // Added at the front, so the newest report comes first.
            items.add(0, o);
        }
        List<JsonObject> events = new ArrayList<>();
        for (Event e : who.events) {
            JsonObject o = new JsonObject();
            o.addProperty("type", e.type);
            o.addProperty("extra", e.extra);
            o.addProperty("createdAt", iso(e.date));
            // Also newest first.
            events.add(0, o);
        }
        JsonObject o = new JsonObject();
        o.add("d", array(items));
        o.add("t", array(events));
        return ok(o);
    }

    /**
     * E18: the user's comments grouped by advice (ProfileResponse). A page holds the 16 advices
     * created last before d, given oldest first, so the first one's date is the next cursor.
     */
    private Response commentsOf(Request r, String userId) {
        admin(r);
        User who = users.get(userId);
        if (who == null) {
            throw new HttpError(404, "no such user");
        }
        Instant cursor = parseDate(r.query.get("d"));
        Map<Advice, List<Comment>> byAdvice = new LinkedHashMap<>();
        for (Comment c : comments.values()) {
            // The cursor compares the advice's creation time, not the comment's.
            if (c.author == who && !c.deleted && (cursor == null || c.advice.created.isBefore(cursor))) {
                byAdvice.computeIfAbsent(c.advice, k -> new ArrayList<>()).add(c);
            }
        }
        List<Advice> list = new ArrayList<>(byAdvice.keySet());
        // Takes the 16 newest advices and reverses them: with advices created at t1 < ... < t20 a
        // page gives t5 to t20, t5 first, and d=t5 next gives t1 to t4.
        list.sort(Comparator.comparing((Advice a) -> a.created).reversed());
        list = page(list, 1, PAGE);
        Collections.reverse(list);
        List<JsonObject> out = new ArrayList<>();
        for (Advice a : list) {
            JsonObject o = new JsonObject();
            o.addProperty("ai", a.id);
            o.addProperty("un", a.author.name);
            o.addProperty("us", a.author.sex);
            o.addProperty("ut", a.author.type);
            o.addProperty("at", a.text);
            o.addProperty("ac", iso(a.created));
            List<JsonObject> entries = new ArrayList<>();
            // The user's comments in store order, which is creation order.
            for (Comment c : byAdvice.get(a)) {
                JsonObject e = new JsonObject();
                e.addProperty("t", c.text);
                e.addProperty("d", iso(c.created));
                e.addProperty("vu", c.count(1));
                e.addProperty("vd", c.count(2));
                entries.add(e);
            }
            o.add("c", array(entries));
            out.add(o);
        }
        return ok(array(out));
    }

    private JsonObject voteCard(User u) {
        // Totals over the user's live comments.
        int up = 0;
        int down = 0;
        for (Comment c : comments.values()) {
            if (c.author == u && !c.deleted) {
                up += c.count(1);
                down += c.count(2);
            }
        }
        JsonObject o = new JsonObject();
        person(o, u, "ui", "un", "us", "ut");
        o.addProperty("vu", up);
        o.addProperty("vd", down);
        o.addProperty("ub", u.banned ? 1 : 0);
        o.addProperty("uc", iso(u.created));
        // An account never used since sign-up shows its creation time.
        o.addProperty("ul", iso(u.lastUse == null ? u.created : u.lastUse));
        return o;
    }

    /**
     * E19: ResultPayload. ui = the user (tt comments, sc advices), ua = other accounts sharing a
     * device (ads id), up = possible accounts (sharing a device or a push id), uw = warnings.
     */
    private Response infoOf(Request r, String userId) {
        admin(r);
        User who = users.get(userId);
        if (who == null) {
            throw new HttpError(404, "no such user");
        }
        JsonObject card = voteCard(who);
        card.addProperty("tt", comments.values().stream().filter(c -> c.author == who && !c.deleted).count());
        card.addProperty("sc", advices.values().stream().filter(a -> a.author == who && !a.deleted).count());
        List<JsonObject> others = new ArrayList<>();
        List<JsonObject> possible = new ArrayList<>();
        for (User u : users.values()) {
            if (u == who) continue;
            // device: any shared ads id; push: equal, non-null push ids. Deleted accounts are
            // included in both lists.
            boolean device = !Collections.disjoint(u.adsIds, who.adsIds);
            boolean push = u.pushId != null && u.pushId.equals(who.pushId);
            if (device) {
                others.add(voteCard(u));
            }
            if (device || push) {
                possible.add(voteCard(u));
            }
        }
        List<JsonObject> warned = new ArrayList<>();
        for (Warning w : warnings.values()) {
            if (w.to != who) continue;
            JsonObject o = new JsonObject();
            o.addProperty("an", w.from.name);
            o.addProperty("m", w.message);
            o.addProperty("r", w.seen ? 1 : 0);
            o.addProperty("c", iso(w.date));
            // Added at the front, so the newest warning comes first.
            warned.add(0, o);
        }
        JsonObject o = new JsonObject();
        o.add("ui", card);
        o.add("ua", array(others));
        o.add("up", array(possible));
        o.add("uw", array(warned));
        return ok(o);
    }

    /** E11: {u user, m message}: a moderator's warning, told to the user as a "warning". */
    private Response createWarning(Request r) {
        User mod = admin(r);
        // Deleted accounts answer 404.
        User who = someone(need(r.body, "u"));
        Warning w = new Warning();
        w.id = newId();
        w.to = who;
        w.from = mod;
        w.message = need(r.body, "m");
        w.date = now();
        warnings.put(w.id, w);
        event(who, "warning", w.message);
        // Keyed by the warning id, so each warning is its own notice.
        notify(who, mod, "warning", w.id, w.message);
        return done();
    }

    /** E12: MessageRef {i, m}; read by the warned user (which marks it seen) or a moderator. */
    private Response warning(Request r, String id) {
        // Uses caller(), not user(), so a banned account can still read its warnings.
        User u = caller(r);
        if (u == null) {
            throw new HttpError(401, "a valid session is needed");
        }
        Warning w = warnings.get(id);
        if (w == null) {
            throw new HttpError(404, "no such warning");
        }
        if (w.to != u && !u.admin) {
            throw new HttpError(403, "not your warning");
        }
        // Only the warned user's own read marks it seen; a moderator's read does not.
        if (w.to == u) {
            w.seen = true;
        }
        JsonObject o = new JsonObject();
        o.addProperty("i", w.id);
        o.addProperty("m", w.message);
        return ok(o);
    }

    /** E45: no translation service here: the text comes back marked "[lang] ". */
    private Response translate(Request r) {
        user(r);
        String text = need(r.body, "t");
        JsonObject o = new JsonObject();
        // With lang "es", text "hi" comes back as "[es] hi".
        o.addProperty("t", "[" + r.lang + "] " + text);
        return ok(o);
    }
}
