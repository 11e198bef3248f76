// Stand-in for Discord: a guild with the text channels 100 chat and 200 admin-log, for any token; it
// prints what the bot posts and sets.
package discord;

import java.io.IOException;

import net.dv8tion.jda.api.utils.data.*;
import okhttp3.*;
import okhttp3.mockwebserver.*;
import okhttp3.mockwebserver.Dispatcher;

public class Discord extends Dispatcher {
    private static final String BOT = "{\"id\":\"10\",\"username\":\"bot\",\"bot\":true}";
    private static final String GUILD = """
            {"id":"1","afk_timeout":300,"member_count":1,"emojis":[],"threads":[],"voice_states":[],"guild_scheduled_events":[],
            "roles":[{"id":"1","name":"@everyone","color":0,"position":0,"permissions":"19456"}],"members":[{"user":%s,"roles":[]}],
            "channels":[{"id":"100","name":"chat","type":0,"position":0,"permission_overwrites":[]},
            {"id":"200","name":"admin-log","type":0,"position":1,"permission_overwrites":[]}]}""".formatted(BOT);
    private final MockWebServer server = new MockWebServer();
    private WebSocket bot;

    private final WebSocketListener gateway = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket socket, Response response) { socket.send("{\"op\":10,\"d\":{\"heartbeat_interval\":40000}}"); }

        @Override
        public void onMessage(WebSocket socket, String text) {
            DataObject frame = DataObject.fromJson(text);
            // Opcodes other than 1, 2 and 3 get no answer here, while Discord answers a resume and
            // closes the gateway on an unknown opcode.
            switch (frame.getInt("op")) {
                case 1 -> socket.send("{\"op\":11}");
                case 2 -> {
                    bot = socket;
                    send("READY", "{\"user\":" + BOT + ",\"session_id\":\"1\",\"private_channels\":[],\"guilds\":[{\"id\":\"1\",\"unavailable\":true}]}");
                    send("GUILD_CREATE", GUILD);
                }
                case 3 -> System.out.println("[Discord] status: " + frame.getObject("d").getArray("activities").getObject(0).getString("name"));
            }
        }
    };

    public String start(int port) throws IOException {
        server.setDispatcher(this);
        server.start(port);
        return server.url("/api/").toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        if (request.getHeader("Upgrade") != null) return new MockResponse().withWebSocketUpgrade(gateway);
        if (request.getPath().endsWith("@me")) return new MockResponse().setBody(BOT);
        // Else a post to channels/ID/messages, answered late as over a network
        Thread.sleep(50);
        String channel = request.getPath().split("/")[3];
        DataObject post = DataObject.fromJson(request.getBody().readUtf8());
        String line = "[Discord #" + channel + "] " + post.getString("content");
        DataArray embeds = post.getArray("embeds");
        for (int i = 0; i < embeds.length(); i++) line += "[embed] " + embeds.getObject(i).put("type", "rich").getObject("author").getString("name");
        System.out.println(line);
        return new MockResponse().setBody(message(channel, BOT, post));
    }

    public void post(String channel, String user, String text) {
        send("MESSAGE_CREATE", message(channel, "{\"id\":\"20\",\"username\":\"" + user + "\"}", DataObject.empty().put("content", text)));
    }

    private String message(String channel, String author, DataObject body) {
        return "{\"id\":\"" + System.nanoTime() + "\",\"channel_id\":\"" + channel + "\",\"guild_id\":\"1\",\"author\":" + author
                + ",\"member\":{\"roles\":[]},\"type\":0,\"mentions\":[],\"mention_roles\":[]," + body.toString().substring(1);
    }

    private void send(String type, String data) {
        // Each event's sequence number is a nanosecond clock reading, not Discord's count that
        // rises by one per event.
        bot.send("{\"op\":0,\"t\":\"" + type + "\",\"s\":" + System.nanoTime() + ",\"d\":" + data + "}");
    }
}
