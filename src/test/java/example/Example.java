/*
 * Drives Level2AccountService's operations once, in order, for the account "player" on the
 * database that seed.sql fills, and prints whether each step completed. Both networks' base URLs
 * are pointed at a local SocialApiStub server before the first call. Each returned future is
 * awaited through call, so every step sees the rows that the earlier steps changed, such as the
 * updated Facebook token before VK is disabled.
 */
package example;

import constants.LocaleCollection;
import constants.SocialNetworks;

import db.Database;
import db.model.DnaUserProfileEntity;

import identity.Token;

import java.util.concurrent.TimeUnit;

import scala.concurrent.Await;
import scala.concurrent.Future;
import scala.concurrent.duration.Duration;

import services.Level2AccountService;
import services.Level2AccountService.AccountContainer;

import social.SocialApiStub;

/**
 * Runs each call of Level2AccountService for one player, on the default H2 database and the social networks' stand-in
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Port 0 lets the server take any free loopback port, which baseUrl then reports.
        SocialApiStub stub = new SocialApiStub(0);
        // SocialGrabber reads these properties on each post, so setting them here, before any
        // share, is enough.
        System.setProperty("social.facebook.url", stub.baseUrl());
        System.setProperty("social.vkontakte.url", stub.baseUrl());
        // Runs on the H2 in-memory database from Database's default URL; DB_CLOSE_DELAY=-1 keeps
        // these rows alive after this connection closes.
        Database.update("RUNSCRIPT FROM 'classpath:seed.sql'");
        Token token = new Token("player");

        AccountContainer level1 = call("fill with level1 account", Level2AccountService.fillWithLevel1AccountByTokenOrThrowEntityNotFound(token));
        System.out.println("  dna account id : " + level1.getLevel1AccountEntity().getDnaAccountId());
        AccountContainer full = call("fill for Facebook", Level2AccountService.fillWithLevel1ANDSocialTokenEntityANDDnaAccountByTokenAndSocialNetworkOrThrowEntityNotFound(SocialNetworks.Facebook, token));
        System.out.println("  scores : " + full.getDnaUserProfileEntity().getScores() + ", Facebook token : " + full.getFacebookTokenEntity().getAccessToken());
        call("invite Facebook friend 42", Level2AccountService.inviteSocialFriendOrThrowEntityNotFoundOrRelatedObjectNotExistException("42", SocialNetworks.Facebook, token));
        call("invite Facebook friend 99", Level2AccountService.inviteSocialFriendOrThrowEntityNotFoundOrRelatedObjectNotExistException("99", SocialNetworks.Facebook, token));
        call("share on own VK wall", Level2AccountService.shareOnOwnWallOrThrowException(SocialNetworks.Vkontakte, "levelUp", LocaleCollection.en, token));
        // posts gives the messages the server stored under that access token, so this prints the
        // text of the VK share.
        System.out.println("  VK wall : " + stub.posts("vk-token"));
        call("update Facebook token", Level2AccountService.updateAccessTokenForSocialNetworkOrThrowEntityNotFound("new-token", "3600", "2026-12-12T09:00:00", SocialNetworks.Facebook, token));
        DnaUserProfileEntity profile = call("disable VK", Level2AccountService.deleteNetworkOrThrowEntityNotFound(SocialNetworks.Vkontakte, token));
        System.out.println("  Facebook account : " + profile.getFbAccountId() + ", VK account : " + profile.getVkAccountId());
        call("logout", Level2AccountService.logoutOrThrowEntityNotFound(token));
        stub.stop();
    }

    /**
     * Waits at most 10 seconds; a failed or timed-out future is printed and gives null, so the
     * remaining steps still run.
     */
    private static <T> T call(String name, Future<T> future) {
        try {
            T result = Await.result(future, Duration.create(10, TimeUnit.SECONDS));
            System.out.println(name + " : done");
            return result;
        } catch (Exception ex) {
            System.out.println(name + " : failed : " + ex);
            return null;
        }
    }
}
