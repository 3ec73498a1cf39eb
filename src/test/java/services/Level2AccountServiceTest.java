/*
 * Tests Level2AccountService against the H2 database that seed.sql fills before each test, and a
 * SocialApiStub server whose URL replaces both networks' base URLs for the whole class. Each
 * service call gives a Scala Future. await blocks for its value, and failure turns a failed future
 * into its exception class, so the failure tests compare exception types. column then checks
 * stored rows with direct SQL.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static constants.LocaleCollection.en;
import static constants.LocaleCollection.ru;
import static constants.SocialNetworks.Facebook;
import static constants.SocialNetworks.Vkontakte;
import static services.Level2AccountService.*;

import constants.RankCollections;
import constants.SocialNetworks;

import db.Database;
import db.model.DnaUserProfileEntity;

import exceptions.EntityNotFoundException;
import exceptions.RelatedObjectNotExistException;

import identity.Token;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import scala.concurrent.Await;
import scala.concurrent.Future;
import scala.concurrent.duration.Duration;

import social.SocialApiStub;

public class Level2AccountServiceTest {

    /**
     * The assertions below rely on this account's seeded rows: dna profile dna1, access tokens
     * fb-token and vk-token, and VK account vk1.
     */
    private static final Token PLAYER = new Token("player");
    private static SocialApiStub stub;

    @BeforeClass
    public static void startStub() throws IOException {
        // Set once for the class; SocialGrabber reads the properties at each post, so every test's
        // shares reach this server.
        stub = new SocialApiStub(0);
        System.setProperty("social.facebook.url", stub.baseUrl());
        System.setProperty("social.vkontakte.url", stub.baseUrl());
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void seed() throws SQLException {
        // With DB_CLOSE_DELAY=-1 the in-memory database outlives each connection, so running the
        // script before each test is what gives every test the same starting rows.
        Database.update("RUNSCRIPT FROM 'classpath:seed.sql'");
    }

    private static <T> T await(Future<T> future) throws Exception {
        return Await.result(future, Duration.create(10, TimeUnit.SECONDS));
    }

    /**
     * Await.result rethrows the future's own exception, so a parsing failure comes back as
     * NumberFormatException itself, and a timeout comes back as its own exception class.
     */
    private static Class<?> failure(Future<?> future) {
        try {
            await(future);
        } catch (Exception ex) {
            return ex.getClass();
        }
        // AssertionError is an Error, not an Exception, so the catch above never swallows it.
        throw new AssertionError("the future completed");
    }

    private static Future<AccountContainer> fill(SocialNetworks network, Token token) {
        return fillWithLevel1ANDSocialTokenEntityANDDnaAccountByTokenAndSocialNetworkOrThrowEntityNotFound(network, token);
    }

    private static Future<Void> invite(String friendId) {
        return inviteSocialFriendOrThrowEntityNotFoundOrRelatedObjectNotExistException(friendId, Facebook, PLAYER);
    }

    private static Future<Void> update(String accessToken, String expiresIn, String refreshDate, SocialNetworks network) {
        return updateAccessTokenForSocialNetworkOrThrowEntityNotFound(accessToken, expiresIn, refreshDate, network, PLAYER);
    }

    /**
     * Gives the first column of the first row, or null when there is no row, so assertNull also
     * passes for an absent row.
     */
    private static Object column(String sql) throws SQLException {
        return Database.fetchOne(sql, new Database.RowMapper<Object>() {
            @Override
            public Object map(ResultSet resultSet) throws SQLException {
                return resultSet.getObject(1);
            }
        });
    }

    @Test
    public void fillsLevel1AccountProfileAndTheNetworksTokenOnly() throws Exception {
        assertEquals("dna1", await(fillWithLevel1AccountByTokenOrThrowEntityNotFound(PLAYER)).getLevel1AccountEntity().getDnaAccountId());

        AccountContainer facebook = await(fill(Facebook, PLAYER));
        assertEquals("dna1", facebook.getDnaUserProfileEntity().getAccountId());
        assertEquals("fb-token", facebook.getFacebookTokenEntity().getAccessToken());
        assertNull(facebook.getVkontakteTokenEntity());

        AccountContainer vkontakte = await(fill(Vkontakte, PLAYER));
        assertEquals("vk-token", vkontakte.getVkontakteTokenEntity().getAccessToken());
        assertNull(vkontakte.getFacebookTokenEntity());
    }

    @Test
    public void missingAccountProfileLinkOrTokenFailsWithEntityNotFound() {
        // Each pair of account id and network must fail, and the account id doubles as the
        // assertion message, so a failing case names itself.
        String[][] cases = {{"nobody", "Facebook"}, {"no-profile", "Facebook"}, {"unlinked", "Vkontakte"}, {"unlinked", "Facebook"}};
        for (String[] c : cases) {
            assertEquals(c[0], EntityNotFoundException.class, failure(fill(SocialNetworks.valueOf(c[1]), new Token(c[0]))));
        }
        assertEquals(EntityNotFoundException.class, failure(deleteNetworkOrThrowEntityNotFound(Facebook, new Token("no-dna"))));
        assertEquals(EntityNotFoundException.class, failure(deleteNetworkOrThrowEntityNotFound(Facebook, new Token("no-profile"))));
    }

    @Test
    public void invitesTheFriendUnderTheNetworksPrefix() throws Exception {
        await(invite("42"));
        // Friend "42" under Facebook is stored as fb_42 through the network's table prefix; vk_7
        // staying false shows that only the matching row changes.
        assertEquals(true, column("SELECT invited FROM social_friends WHERE friend_id = 'fb_42'"));
        assertEquals(false, column("SELECT invited FROM social_friends WHERE friend_id = 'vk_7'"));
    }

    @Test
    public void unknownFriendFailsAndInvitesNobody() throws Exception {
        // "7" under Facebook looks up fb_7, which does not exist although vk_7 does. H2 gives
        // COUNT(*) as a Long, hence 0L.
        assertEquals(RelatedObjectNotExistException.class, failure(invite("7")));
        assertEquals(0L, column("SELECT COUNT(*) FROM social_friends WHERE invited"));
    }

    @Test
    public void sharesRankAndTruncatedScoresOnOwnWall() throws Exception {
        // ru selects the Russian text. Veteran means the profile's scores lie from 1000 up to
        // 10000 by getRankByScore, and %d prints them as 1234.
        await(shareOnOwnWallOrThrowException(Facebook, "levelUp", ru, PLAYER));
        await(shareOnOwnWallOrThrowException(Vkontakte, "levelUp", en, PLAYER));
        assertEquals(List.of("Событие levelUp: я получил звание Ветеран, набрав 1234 очков!"), stub.posts("fb-token"));
        assertEquals(List.of("Event levelUp: I have reached the rank Veteran with 1234 scores!"), stub.posts("vk-token"));
    }

    @Test
    public void errorAnswerOfTheNetworkFailsTheShare() throws Exception {
        // With the access tokens blanked, the server answers an error: Facebook as status 400, VK
        // as an error object under status 200. SocialGrabber must turn both into IOException.
        Database.update("UPDATE fb_tokens SET access_token = ''");
        Database.update("UPDATE vk_tokens SET access_token = ''");
        assertEquals(IOException.class, failure(shareOnOwnWallOrThrowException(Facebook, "levelUp", en, PLAYER)));
        assertEquals(IOException.class, failure(shareOnOwnWallOrThrowException(Vkontakte, "levelUp", en, PLAYER)));
    }

    @Test
    public void rankBoundaries() {
        // Each minimum is inclusive: 99.9 stays NOVICE while 100.0 is FIGHTER, and 1e9 passes
        // every minimum, so the loop ends on LEGEND.
        assertEquals(RankCollections.NOVICE, RankCollections.getRankByScore(0.0));
        assertEquals(RankCollections.NOVICE, RankCollections.getRankByScore(99.9));
        assertEquals(RankCollections.FIGHTER, RankCollections.getRankByScore(100.0));
        assertEquals(RankCollections.LEGEND, RankCollections.getRankByScore(1e9));
    }

    @Test
    public void updatesTokenExpiryAndRefreshDate() throws Exception {
        long now = System.currentTimeMillis();
        await(update("new", "3600", "2026-01-02T03:04:05", Facebook));
        assertEquals("new", column("SELECT access_token FROM fb_tokens"));
        long expires = ((Timestamp) column("SELECT expires FROM fb_tokens")).getTime();
        // "3600" seconds is 3,600,000 ms after the call, so the expiry must lie between the start
        // time less one second and the time after the call, each plus that amount.
        assertTrue(expires >= now + 3600000 - 1000 && expires <= System.currentTimeMillis() + 3600000);
        // The refresh date is parsed as a local date-time and stored unchanged.
        assertEquals(Timestamp.valueOf("2026-01-02 03:04:05"), column("SELECT refreshed FROM fb_tokens"));
    }

    @Test
    public void expiryAndRefreshDateRules() throws Exception {
        // A non-numeric expiresIn fails the whole call, and the access token is left as vk-token.
        assertEquals(NumberFormatException.class, failure(update("bad", "abc", null, Vkontakte)));
        assertEquals("vk-token", column("SELECT access_token FROM vk_tokens"));

        await(update("first", "3600", null, Vkontakte));
        // A null expiresIn and the unparsable date "yesterday" still store the token, but each
        // writes NULL, clearing the expiry that "first" set.
        await(update("second", null, "yesterday", Vkontakte));
        assertEquals("second", column("SELECT access_token FROM vk_tokens"));
        assertNull(column("SELECT expires FROM vk_tokens"));
        assertNull(column("SELECT refreshed FROM vk_tokens"));

        await(update("third", "3600", null, Vkontakte));
        // An expiresIn of "0" also stores a NULL expiry, not the current time.
        await(update("fourth", "0", null, Vkontakte));
        assertNull(column("SELECT expires FROM vk_tokens"));
    }

    @Test
    public void disablesTheNetworkOnTheProfile() throws Exception {
        DnaUserProfileEntity profile = await(deleteNetworkOrThrowEntityNotFound(Facebook, PLAYER));
        assertNull(profile.getFbAccountId());
        assertEquals("vk1", profile.getVkAccountId());
        // With fb_account_id now NULL, filling for Facebook finds no link and fails.
        assertEquals(EntityNotFoundException.class, failure(fill(Facebook, PLAYER)));
    }

    @Test
    public void logoutCompletesForAnExistingAccountOnly() throws Exception {
        // Logout completes with a null value for an existing account, and fails for an account id
        // that has no account.
        assertNull(await(logoutOrThrowEntityNotFound(PLAYER)));
        assertEquals(EntityNotFoundException.class, failure(logoutOrThrowEntityNotFound(new Token("nobody"))));
    }
}
