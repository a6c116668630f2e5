/*
 * Checks SMTP.sendMessage against a scripted peer on a loopback socket. Each send starts a thread
 * that accepts one connection, records every received line in got, and answers from fixed rules.
 * Meanwhile the test thread sends the message and turns any IOException into its message. The
 * tests then compare the recorded lines and the error text. got is written by the peer thread and
 * read only after send has joined it.
 */
package mvp.net;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SMTPTest {
    /** Lines the peer received. */
    private final List<String> got = new ArrayList<String>();

    /**
     * The default text begins with a line that looks like a header, so the tests can check that it
     * arrives after the empty line as body text.
     */
    private String send(String rcptReply, String dataReply) throws Exception {
        return send(rcptReply, dataReply, "Date: not a header\r\nbody");
    }

    /**
     * Sends a message through a peer on 127.0.0.1 that answers RCPT TO with rcptReply, DATA with
     * dataReply and every other command as a server that accepts it would, and closes the connection
     * where a reply is empty; returns the message of the IOException thrown, or "" when none was.
     */
    private String send(final String rcptReply, final String dataReply, String text) throws Exception {
        // Port 0 lets the system pick a free port, and the backlog of 1 is enough for the single
        // connection.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // accept gives up after five seconds, so the peer thread cannot hang if the client never
        // connects.
        server.setSoTimeout(5000);
        Thread peer = new Thread() {
            public void run() {
                try (Socket s = server.accept();
                     BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                     Writer out = new OutputStreamWriter(s.getOutputStream())) {
                    // The greeting goes out before any command is read, the way a server opens a
                    // session.
                    out.write("220 peer\r\n");
                    out.flush();
                    boolean data = false;
                    for (String l; (l = in.readLine()) != null; ) {
                        got.add(l);
                        // Inside the message text, only the "." line gets a reply. QUIT gets none,
                        // so the peer just reads on until the client closes. Any other command
                        // gets "250 ok".
                        String reply = data ? (l.equals(".") ? "250 queued" : null)
                                : l.startsWith("RCPT") ? rcptReply : l.equals("DATA") ? dataReply
                                : l.equals("QUIT") ? null : "250 ok";
                        // Data mode starts after a DATA line and ends at the "." line, which is
                        // why a text line such as "RCPT TO: c@there" gets no rcptReply.
                        data = data ? !l.equals(".") : l.equals("DATA");
                        // An empty reply leaves the loop and closes the socket, so the client
                        // reads end of stream where it expected a reply.
                        if ("".equals(reply)) break;
                        if (reply != null) {
                            out.write(reply + "\r\n");
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                    // the lines got so far tell what went wrong
                }
            }
        };
        peer.start();
        try {
            // The order is host, port, HELO name, sender, recipient, then the From, Subject and To
            // values and the text.
            SMTP.sendMessage("127.0.0.1", server.getLocalPort(), "here", "a@here", "b@there",
                             "Ann", "Hi", "Bob", text);
            return "";
        } catch (IOException e) {
            return e.getMessage();
        } finally {
            // Joining before close makes got complete before the caller compares it, since the
            // return value was already fixed in try or catch.
            peer.join(5000);
            server.close();
        }
    }

    @Test(timeout = 20000)
    public void sendsHeaderEmptyLineTextPeriodAndQuit() throws Exception {
        assertEquals("", send("250 ok", "354 go on"));
        // The expected order is three header lines, an empty line, the text, a lone "." and QUIT.
        assertEquals(Arrays.asList("HELO here", "MAIL FROM: a@here", "RCPT TO: b@there", "DATA",
                                   "From: Ann", "Subject: Hi", "To: Bob", "", "Date: not a header", "body",
                                   ".", "QUIT"), got);
    }

    @Test(timeout = 20000)
    public void textLinesStartingWithAPeriodGetASecondOneSoTheTextIsNotCutShort() throws Exception {
        // Each text line starting with "." gets a second one (".." and "..b"), so the lone "." in
        // the text cannot end the message early.
        assertEquals("", send("250 ok", "354 go on", "a\r\n.\r\nRCPT TO: c@there\r\n.b"));
        assertEquals(Arrays.asList("HELO here", "MAIL FROM: a@here", "RCPT TO: b@there", "DATA",
                                   "From: Ann", "Subject: Hi", "To: Bob", "", "a", "..", "RCPT TO: c@there", "..b",
                                   ".", "QUIT"), got);
    }

    @Test(timeout = 20000)
    public void rejectedRecipientIsNamedAndSessionQuits() throws Exception {
        // The message names the refused command and the reply, and the client still sends QUIT.
        assertEquals("error sending 'RCPT TO: b@there': '550 no such user'", send("550 no such user", "354 go on"));
        assertEquals(Arrays.asList("HELO here", "MAIL FROM: a@here", "RCPT TO: b@there", "QUIT"), got);
    }

    @Test(timeout = 20000)
    public void refusedDataIsNamedAndSessionQuits() throws Exception {
        assertEquals("error sending 'DATA': '503 Error: need RCPT command'",
                     send("250 ok", "503 Error: need RCPT command"));
        assertEquals(Arrays.asList("HELO here", "MAIL FROM: a@here", "RCPT TO: b@there", "DATA", "QUIT"), got);
    }

    @Test(timeout = 20000)
    public void connectionClosedInsteadOfAReplyIsAnIOExceptionNamingTheCommand() throws Exception {
        // With no reply to read, the reply shows up as 'null' in the message.
        assertEquals("error sending 'RCPT TO: b@there': 'null'", send("", "354 go on"));
    }
}
