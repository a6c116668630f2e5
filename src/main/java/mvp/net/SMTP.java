package mvp.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Minimal SMTP client: one connection per message, commands written in a fixed order, each
 * answered by a single reply line.
 */
public class SMTP {

    /**
     * Sends the message to the given email address.
     *
     * @param serverAddress the address of the SMTP server
     * @param senderAddress the email address of the sender of the message
     * @param recipientAddress the email address of the recipient
     * @throws IOException if the connection fails, or the server refuses the greeting or rejects a
     *         command, the message then naming the command and the reply
     */
    public static void sendMessage(String serverAddress, int serverPort, 
                String sendingDomain, String senderAddress, 
                String recipientAddress, String data) 
                                    throws UnknownHostException, IOException {
        // Open communication socket
        Socket mailSocket = new Socket(serverAddress, serverPort);

        // Declared outside the try so the finally block can close them and the report after it can
        // show the last reply.
        BufferedReader in = null;
        OutputStreamWriter out = null;
        String line = null;
        // Entries are written in this order; the data entry is sent only after the server accepts
        // DATA, and it is followed by a lone period line.
        String sent[] = {
            "HELO " + sendingDomain,
            "MAIL FROM: " + senderAddress,
            "RCPT TO: " + recipientAddress,
            "DATA",				// Start data entry mode
            data
            // a period must be written on a line by itself => ".\r\n"
        };

        // Kept outside the try so the check after the finally block can tell how far the exchange
        // got.
        int i = 0;

        try {
            in = new BufferedReader(new InputStreamReader(mailSocket.getInputStream()));
            out = new OutputStreamWriter(mailSocket.getOutputStream());
            // Nothing is written unless the greeting starts with 220; otherwise i stays 0 and the
            // report below names the first entry. readLine gives null when the server closed the
            // connection instead of replying, and null ends the session as a refusal does.
            if ((line = in.readLine()) != null && line.startsWith("220")) {
                while (true) {
                    out.write(sent[i]);
                    out.write("\r\n");
                    out.flush();

                    // When the DATA entry was just written, the server must answer 354 before the
                    // body goes out; ++i consumes the body entry here. Each body line that starts
                    // with a period gets a second one, which the server drops, so a line holding
                    // only a period does not end the body early.
                    if ((sent[i] == "DATA") && (line = in.readLine()) != null && line.startsWith("354")) {
                        out.write((sent[++i].startsWith(".") ? "." : "") + sent[i].replace("\n.", "\n.."));
                        out.write("\r\n");
                        out.flush();
                        out.write(".\r\n");
                        out.flush();
                    }
                    // A DATA refused above ends the session with the reply already read. Otherwise
                    // the reply is read before the length check, so the reply to the final period
                    // line is consumed too. Any reply other than 250, or the end of the array, ends
                    // the session; i moves on only after a 250, so the report below names the
                    // rejected entry.
                    if ((sent[i] == "DATA" && (line == null || !line.startsWith("354")))
                            || (line = in.readLine()) == null || !line.startsWith("250") || ++i >= sent.length) {
                        out.write("QUIT\r\n");
                        out.flush();
                        break;
                    }
                }
            }
        } finally {
            // Close failures are swallowed so they cannot replace an exception thrown inside the
            // try.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // no reason to pass it up
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // no reason to pass it up
                }
            }

            try {
                mailSocket.close();
            } catch (IOException e) {
                // no reason to pass it up
            }
        }

        // Only a full run leaves i equal to the array length; anything short of it is a refusal.
        if (i != sent.length) {
            throw new IOException("error sending '" + sent[i] + "': '" + line + "'");
        }
    }

    /**
     * Sends the message to the given email address.
     *
     * @param serverAddress the address of the SMTP server
     * @param senderAddress the email address of the sender of the message
     * @param recipientAddress the email address of the recipient
     * @throws IOException if the connection fails, or the server refuses the greeting or rejects a
     *         command, the message then naming the command and the reply
     */
    public static void sendMessage(String serverAddress, int serverPort, 
                String sendingDomain, String senderAddress, 
                String recipientAddress, String senderName,
                String subject, String recipientName, 
                String text)
                throws UnknownHostException, IOException {
        
        // Header lines each end in CRLF and an empty line parts them from the text; e.g. "From:
        // A\r\nSubject: S\r\nTo: B\r\n\r\nHi".
        StringBuffer data = new StringBuffer();
        data.append("From: ");
        data.append(senderName);
        data.append("\r\n");
        data.append("Subject: ");
        data.append(subject);
        data.append("\r\n");
        data.append("To: ");
        data.append(recipientName);
        data.append("\r\n");
        data.append("\r\n");
        data.append(text);
        
        sendMessage(serverAddress, serverPort, sendingDomain, senderAddress, 
                    recipientAddress, data.toString());        
    }
}
