/*
 * Replacement of the app's backend (see KparServer): one push connection, after its
 * "login:uid:token:model:mac" line. It answers each "alive" and carries "newmsg:" lines.
 */
package kparserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class PushChannel {

    private final Store store;

    private final Socket socket;

    private final InputStream in;

    private OutputStream out;

    PushChannel(Store store, Socket socket, InputStream in) {
        this.store = store;
        this.socket = socket;
        this.in = in;
    }

    void run(String login) throws IOException {
        out = socket.getOutputStream();
        String[] fields = login.split(":");
        String uid = fields.length > 1 ? fields[1] : "";
        if (fields.length < 3 || !store.validSession(uid, fields[2])) {
            send("bye:1");
            return;
        }
        store.connect(uid, this);
        try {
            String line;
            while ((line = KparServer.readLine(in)) != null) {
                if (line.startsWith("alive")) {
                    send("alive:0");
                }
            }
        } finally {
            store.disconnect(uid, this);
        }
    }

    synchronized void send(String line) {
        try {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
