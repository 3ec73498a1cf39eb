package helpers;

import akka.dispatch.Futures;

import constants.SocialNetworks;

import executors.BigBird;

import identity.Token;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.concurrent.Future;

/**
 * SocialGrabber calls the social networks' APIs. The system properties social.facebook.url and social.vkontakte.url
 * give their base URLs; the defaults are the networks' own API addresses
 */
public class SocialGrabber {

    private static final Logger logger = LoggerFactory.getLogger(SocialGrabber.class);

    /**
     * One shared client reuses connections across posts. HttpClient can be used from many threads
     * at once.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    /**
     * Sent only to VK, whose methods take the API version in the v parameter.
     */
    private static final String VK_API_VERSION = "5.131";

    /**
     * Posts a text that names the event code, the rank and the scores to the player's own wall
     * @param network social network
     * @param eventCode code of post
     * @param localeName locale of the text, en or ru
     * @param socialAccessToken player's access token of the network
     * @param rank player's rank name
     * @param scores player's scores
     * @param token
     * @return returns Future<Void> of the post, which fails when the network answers an error
     */
    public static Future<Void> shareOnOwnWall(final SocialNetworks network, final String eventCode, final String localeName,
                                              final String socialAccessToken, final String rank, final int scores, final Token token) {
        return Futures.future(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                logger.info("shareOnOwnWall : social network : " + network.name() + " event : " + eventCode);
                // Any locale but ru, null included, posts the English text.
                String message = "ru".equals(localeName)
                        ? String.format("Событие %s: я получил звание %s, набрав %d очков!", eventCode, rank, scores)
                        : String.format("Event %s: I have reached the rank %s with %d scores!", eventCode, rank, scores);
                // Both values are URL-encoded, so &, = and Cyrillic letters survive the form. A
                // null access token throws here and fails the future.
                String form = "message=" + URLEncoder.encode(message, StandardCharsets.UTF_8)
                        + "&access_token=" + URLEncoder.encode(socialAccessToken, StandardCharsets.UTF_8);
                String url;
                if(network == SocialNetworks.Facebook) {
                    // The property is read on each call, so the base URL can be changed after
                    // startup.
                    url = System.getProperty("social.facebook.url", "https://graph.facebook.com") + "/me/feed";
                } else if(network == SocialNetworks.Vkontakte) {
                    url = System.getProperty("social.vkontakte.url", "https://api.vk.com") + "/method/wall.post";
                    form += "&v=" + VK_API_VERSION;
                } else {
                    // Reached only by a constant added to SocialNetworks without a branch here.
                    throw new IllegalArgumentException("There is no such network : " + network.name());
                }

                HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString(form)).build();
                // send blocks a thread of the social network pool until the answer arrives, not
                // the caller's thread.
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                // Facebook answers an error with an error status, VK with an error object under status 200.
                if(response.statusCode() >= 300 || response.body().contains("\"error\"")) {
                    // The future fails with this IOException, and the message keeps the status and
                    // body for diagnosis.
                    throw new IOException(network.name() + " refused the post : " + response.statusCode() + " " + response.body());
                }
                return null;
            }
        }, BigBird.socialNetworkExecutionContext());
    }
}
