/*
 * Loads and combines the account records behind a caller's token, then runs social-network actions
 * on them: inviting a friend, sharing on the user's own wall, storing a new access token,
 * disabling a network and logging out. Each public method returns a Scala Future built as a chain.
 * fillWithLevel1AccountByTokenOrThrowEntityNotFound fetches the Level1AccountEntity. The social
 * fill method then flatMaps onto it to add the dna profile and the matching network token entity.
 * The action methods flatMap once more on that filled container. Each step receives the immutable
 * AccountContainer produced by the step before it, and a failing lookup fails the whole Future.
 */
package services;

import akka.dispatch.Futures;
import akka.dispatch.Mapper;

import constants.LocaleCollection;
import constants.RankCollections;
import constants.SocialNetworks;

import db.model.DnaUserProfileEntity;
import db.model.Level1AccountEntity;
import db.model.SocialFriendsEntity;
import db.model.fb.FacebookTokenEntity;
import db.model.vk.VkontakteTokenEntity;

import exceptions.EntityNotFoundException;
import exceptions.RelatedObjectNotExistException;

import executors.BigBird;

import helpers.SocialGrabber;

import identity.Token;

import java.util.concurrent.Callable;

import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.concurrent.Future;

/**
 * Level2AccountService is Service layer of Level2 account entity operations
 */
public class Level2AccountService {
	
	private static final Logger logger = LoggerFactory.getLogger(Level2AccountService.class);

    /**
     * fill container with Level1AccountEntity, DnaUserProfileEntity and TokenEntity defined by social network
     * @param network social network
     * @param token
     * @return return filled container
     */
    public static Future<AccountContainer> fillWithLevel1ANDSocialTokenEntityANDDnaAccountByTokenAndSocialNetworkOrThrowEntityNotFound(final SocialNetworks network, final Token token) {
        // The profile and token lookups run only after the Level1 lookup succeeds. If that first
        // Future fails with EntityNotFoundException, flatMap skips this mapper and the same
        // failure reaches the caller.
        return fillWithLevel1AccountByTokenOrThrowEntityNotFound(token).flatMap(new Mapper<AccountContainer, Future<AccountContainer>>() {
            @Override
            public Future<AccountContainer> apply(final AccountContainer accountContainer) {
                return Futures.future(new Callable<AccountContainer>() {
                    @Override
                    public AccountContainer call() throws Exception {
                    	logger.info("fillWithLevel1ANDSocialTokenEntityANDDnaAccountByTokenAndSocialNetworkOrThrowEntityNotFound : social network : " + network.name());
                        AccountContainer resultContainer = accountContainer;

                        // The profile is looked up through the Level1 entity's dna account id, so
                        // the Level1 entity must already be in the container. Any exception thrown
                        // inside this Callable fails the returned Future.
                        DnaUserProfileEntity dnaUserProfileEntity = DnaUserProfileEntity.fetchById(resultContainer.getLevel1AccountEntity().getDnaAccountId(), token);
                        if(dnaUserProfileEntity == null) {
                            throw new EntityNotFoundException("DnaUserProfileEntity does not exist", token.getAccountId());
                        }
                        // The profile is stored before the network branch, so callers such as
                        // inviteSocialFriend and shareOnOwnWall can read both it and the token
                        // entity from one container.
                        resultContainer = resultContainer.withDnaUserProfileEntity(dnaUserProfileEntity);

                        // Two separate checks guard each network: a null network account id on the
                        // profile, and a null result from the token fetch. Both raise the same
                        // EntityNotFoundException message. Only the selected network's token field
                        // gets filled; the other stays null.
                        if(network == SocialNetworks.Facebook) {
                            if(dnaUserProfileEntity.getFbAccountId() == null) {
                                throw new EntityNotFoundException("FacebookTokenEntity does not exist", token.getAccountId());
                            }

                            FacebookTokenEntity tokenEntity = FacebookTokenEntity.fetchById(dnaUserProfileEntity.getFbAccountId(), token);
                            if(tokenEntity == null) {
                                throw new EntityNotFoundException("FacebookTokenEntity does not exist", token.getAccountId());
                            }
                            resultContainer = resultContainer.withFacebookTokenEntity(tokenEntity);
                        } else if(network == SocialNetworks.Vkontakte) {
                            if(dnaUserProfileEntity.getVkAccountId() == null) {
                                throw new EntityNotFoundException("VkontakteTokenEntity does not exist", token.getAccountId());
                            }

                            VkontakteTokenEntity tokenEntity = VkontakteTokenEntity.fetchById(dnaUserProfileEntity.getVkAccountId(), token);
                            if(tokenEntity == null) {
                                throw new EntityNotFoundException("VkontakteTokenEntity does not exist", token.getAccountId());
                            }
                            resultContainer = resultContainer.withVkontakteTokenEntity(tokenEntity);
                        } else {
                            // Any network other than Facebook or Vkontakte fails here, after the
                            // Level1 and profile lookups have already run.
                            throw new IllegalArgumentException("There is no such network : " + network.name());
                        }

                        return resultContainer;
                    }
                }, BigBird.awsExecutionContext());
            }
        }, BigBird.awsExecutionContext());
    }

    /**
     * fill container by Level1AccountEntity
     * @param token
     * @return return filled container
     */
    public static Future<AccountContainer> fillWithLevel1AccountByTokenOrThrowEntityNotFound(final Token token) {
        // The blocking fetch runs as a Callable on BigBird.awsExecutionContext(). A missing Level1
        // record is reported as a failed Future, not as a null container.
        return Futures.future(new Callable<AccountContainer>() {
            @Override
            public AccountContainer call() throws Exception {
            	logger.info("fillWithLevel1AccountByTokenOrThrowEntityNotFound : start");
                Level1AccountEntity level1AccountEntity = Level1AccountEntity.fetchByToken(token);
                if(level1AccountEntity == null) {
                    throw new EntityNotFoundException("Level1AccountEntity does not exist", token.getAccountId());
                }
                // Starts from the all-null container, so only the Level1 field is set. The profile
                // and token fields stay null until the social fill method adds them.
                return AccountContainer.defaultAccountContainer().withLevel1AccountEntity(level1AccountEntity);
            }
        }, BigBird.awsExecutionContext());
    }

    /**
     * Container for entities which put the AccountContainer to final state (Level 2)
     */
    public static class AccountContainer {
    	
        /**
         * Fields are final and package-private. A field stays null until its with* method has been
         * called on the chain that produced this instance.
         */
        final Level1AccountEntity level1AccountEntity;
        final DnaUserProfileEntity dnaUserProfileEntity;
        final FacebookTokenEntity facebookTokenEntity;
        final VkontakteTokenEntity vkontakteTokenEntity;

        private AccountContainer(Level1AccountEntity level1AccountEntity, DnaUserProfileEntity dnaUserProfileEntity, FacebookTokenEntity facebookTokenEntity, VkontakteTokenEntity vkontakteTokenEntity) {
            this.level1AccountEntity = level1AccountEntity;
            this.dnaUserProfileEntity = dnaUserProfileEntity;
            this.facebookTokenEntity = facebookTokenEntity;
            this.vkontakteTokenEntity = vkontakteTokenEntity;
        }

        public DnaUserProfileEntity getDnaUserProfileEntity() {
            return dnaUserProfileEntity;
        }

        public FacebookTokenEntity getFacebookTokenEntity() {
            return facebookTokenEntity;
        }

        public VkontakteTokenEntity getVkontakteTokenEntity() {
            return vkontakteTokenEntity;
        }

        public Level1AccountEntity getLevel1AccountEntity() {
            return level1AccountEntity;
        }

        public static AccountContainer defaultAccountContainer() {
            // The starting point for every chain in this class. All getters return null until the
            // matching with* call has been made.
            return new AccountContainer(null, null, null, null);
        }

        public AccountContainer withLevel1AccountEntity(Level1AccountEntity level1AccountEntity) {
            // For example, defaultAccountContainer().withLevel1AccountEntity(e) gives a container
            // whose only non-null field is e.
            return new AccountContainer(level1AccountEntity, dnaUserProfileEntity, facebookTokenEntity, vkontakteTokenEntity);
        }

        public AccountContainer withDnaUserProfileEntity(DnaUserProfileEntity dnaUserProfileEntity) {
            return new AccountContainer(level1AccountEntity, dnaUserProfileEntity, facebookTokenEntity, vkontakteTokenEntity);
        }

        public AccountContainer withFacebookTokenEntity(FacebookTokenEntity facebookTokenEntity) {
            return new AccountContainer(level1AccountEntity, dnaUserProfileEntity, facebookTokenEntity, vkontakteTokenEntity);
        }

        public AccountContainer withVkontakteTokenEntity(VkontakteTokenEntity vkontakteTokenEntity) {
            return new AccountContainer(level1AccountEntity, dnaUserProfileEntity, facebookTokenEntity, vkontakteTokenEntity);
        }
    }

    /**
     * Method looks for a friend by id in database. If find friend then invite it. Otherwise throw an exception.
     * @param friendId id of an invited friend
     * @param network social network
     * @param token
     * @return returns Future<void> if friend exists in database, else throws an exception
     */
    public static Future<Void> inviteSocialFriendOrThrowEntityNotFoundOrRelatedObjectNotExistException(final String friendId, final SocialNetworks network, final Token token) {
        // Runs only after the profile and the network token entity are loaded. A user with no
        // linked account for this network therefore fails with EntityNotFoundException before any
        // friend lookup.
        return fillWithLevel1ANDSocialTokenEntityANDDnaAccountByTokenAndSocialNetworkOrThrowEntityNotFound(network, token).flatMap(new Mapper<AccountContainer, Future<Void>>() {
            @Override
            public Future<Void> apply(final AccountContainer accountContainer) {
                return Futures.future(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                    	logger.info("inviteSocialFriend : " + friendId + " social network : " + network.name());
                        // Friends are keyed by the dna profile's account id together with a
                        // network-prefixed friend id. This means one raw friend id can exist
                        // separately under each network.
                        String dnaId = accountContainer.getDnaUserProfileEntity().getAccountId();
                        // The raw friend id is prefixed with the network's table id prefix, so the
                        // lookup and the invite both use the stored form of the id.
                        String finalFriendId = network.getTableIdPrefix().concat(friendId);

                        // Checks that the friend exists before inviting. A missing record becomes
                        // RelatedObjectNotExistException, which lets callers tell it apart from a
                        // missing account.
                        SocialFriendsEntity socialFriend = SocialFriendsEntity.fetchById(dnaId, finalFriendId, token);
                        if(socialFriend == null) {
                            throw new RelatedObjectNotExistException("Social friend with this id does not exist friendId : " + friendId, token.getAccountId());
                        }

                        SocialFriendsEntity.inviteFriend(dnaId, finalFriendId, token);

                        // Void futures complete with null once the invite call returns without
                        // throwing.
                        return null;
                    }
                }, BigBird.awsExecutionContext());
            }
        }, BigBird.awsExecutionContext());
    }

    /**
     * Method throws an exception in case of absence of object or shares something from profile on own social net wall
     * @param network social network
     * @param eventCode code of post
     * @param locale en - English rankName, ru - Russian rankName
     * @param token
     * @return returns Future<Void> of the share, else throws an exception
     */
    public static Future<Void> shareOnOwnWallOrThrowException(final SocialNetworks network, final String eventCode, final LocaleCollection locale, final Token token) {
        // This mapper runs directly on BigBird.socialNetworkExecutionContext() without wrapping
        // its work in Futures.future. The posting Future comes from SocialGrabber.shareOnOwnWall.
        // An exception thrown inside apply still fails the resulting Future, because flatMap
        // catches it.
        return fillWithLevel1ANDSocialTokenEntityANDDnaAccountByTokenAndSocialNetworkOrThrowEntityNotFound(network, token).flatMap(new Mapper<AccountContainer, Future<Void>>() {
            @Override
            public Future<Void> apply(AccountContainer accountContainer) {
            	logger.info("shareOnOwnWallOrThrowException : start");
                String socialAccessToken = null;
                // The access token is taken from whichever token entity the fill step set for this
                // network. The other network's entity is null in the container.
                if(network == SocialNetworks.Facebook) {
                    socialAccessToken = accountContainer.getFacebookTokenEntity().getAccessToken();
                } else if(network == SocialNetworks.Vkontakte) {
                    socialAccessToken = accountContainer.getVkontakteTokenEntity().getAccessToken();
                } else {
                    throw new IllegalArgumentException("There is no such network : " + network.name());
                }

                // Scores are read from the dna profile and narrowed to int. The same value picks
                // the rank and is also passed into the post.
                int scores = accountContainer.getDnaUserProfileEntity().getScores().intValue();

                String rank = null;
                // Rank text is localized by choosing the English or Russian name from the rank
                // that RankCollections maps this score to. Any other locale fails the Future with
                // IllegalArgumentException before anything is posted.
                if(locale == LocaleCollection.en) {
                    rank = RankCollections.getRankByScore(scores).getRank_en();
                } else if(locale == LocaleCollection.ru) {
                    rank = RankCollections.getRankByScore(scores).getRank_ru();
                } else {
                    throw new IllegalArgumentException("There is no such locale : " + locale.name());
                }

                // locale.name() passes the enum constant name as a string, for example "en" or
                // "ru".
                return SocialGrabber.shareOnOwnWall(network, eventCode, locale.name(), socialAccessToken, rank, scores, token);
            }
        }, BigBird.socialNetworkExecutionContext());
    }

    /**
     * Method updates access token for social network
     * @param socialAccessToken access token value
     * @param numberOfSecondsUntilTokenExpire time in seconds until token will be expired
     * @param refreshDateAsString refresh time for access token
     * @param socialNetwork social network which token should be upgraded
     * @param token
     * @return returns Future<Void> if all fine, else throws an exception
     */
    public static Future<Void> updateAccessTokenForSocialNetworkOrThrowEntityNotFound(final String socialAccessToken, final String numberOfSecondsUntilTokenExpire,
                                                                                      final String refreshDateAsString, final SocialNetworks socialNetwork, final Token token) {
        return fillWithLevel1ANDSocialTokenEntityANDDnaAccountByTokenAndSocialNetworkOrThrowEntityNotFound(socialNetwork, token).flatMap(new Mapper<AccountContainer, Future<Void>>() {
            @Override
            public Future<Void> apply(final AccountContainer accountContainer) {
                return Futures.future(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                    	logger.info("updateAccessTokenForSocialNetworkOrThrowEntityNotFound : network : " + socialNetwork.name());
                        // A null or "0" seconds value means no expiry is stored. Otherwise the
                        // expiry is the current local time plus that many seconds; for example,
                        // "3600" gives a time one hour from now. A non-numeric value makes
                        // Integer.parseInt throw NumberFormatException, which fails the Future
                        // before any token is written.
                        LocalDateTime timeWhenTokenWillBeExpired =
                                (numberOfSecondsUntilTokenExpire != null && !numberOfSecondsUntilTokenExpire.equals("0")) ?
                                LocalDateTime.now().plusSeconds(Integer.parseInt(numberOfSecondsUntilTokenExpire)) :
                                null;

                        // The refresh date is optional. An empty or null string leaves it null
                        // without trying to parse it.
                        LocalDateTime refreshDateTime = null;
                        if(refreshDateAsString != null && !refreshDateAsString.isEmpty()) {
                            try {
                                // LocalDateTime.parse expects an ISO local date-time string. A
                                // parse failure is logged and swallowed, so the token update still
                                // goes ahead with a null refresh date.
                                refreshDateTime = LocalDateTime.parse(refreshDateAsString);
                            }catch (Exception ex) {
                            	logger.error("updateAccessTokenForSocialNetworkOrThrowEntityNotFound : Error when parse refresh date : " + refreshDateAsString, ex);
                            }
                        }

                        // Updates the token row through the account id of the token entity loaded
                        // by the fill step. This makes the update depend on an existing token
                        // record, because a missing record already failed the chain with
                        // EntityNotFoundException.
                        if(socialNetwork == SocialNetworks.Facebook) {
                            FacebookTokenEntity facebookTokenEntity = accountContainer.getFacebookTokenEntity();
                            FacebookTokenEntity.updateToken(facebookTokenEntity.getAccountId(), socialAccessToken, timeWhenTokenWillBeExpired, refreshDateTime, token);
                        } else if(socialNetwork == SocialNetworks.Vkontakte) {
                            VkontakteTokenEntity vkontakteTokenEntity = accountContainer.getVkontakteTokenEntity();
                            VkontakteTokenEntity.updateToken(vkontakteTokenEntity.getAccountId(), socialAccessToken, timeWhenTokenWillBeExpired, refreshDateTime, token);
                        } else {
                            throw new IllegalArgumentException("There is no such network : " + socialNetwork.name());
                        }

                        return null;
                    }
                }, BigBird.awsExecutionContext());
            }
        }, BigBird.awsExecutionContext());
    }

    /**
     * Disables the given social network for the account's dna profile
     */
    public static Future<DnaUserProfileEntity> deleteNetworkOrThrowEntityNotFound(final SocialNetworks network, final Token token) {
        // Needs only the Level1 entity, not the profile or token entities. A network can therefore
        // be disabled even when its token record no longer exists.
        return fillWithLevel1AccountByTokenOrThrowEntityNotFound(token).flatMap(new Mapper<AccountContainer, Future<DnaUserProfileEntity>>() {
            @Override
            public Future<DnaUserProfileEntity> apply(final AccountContainer accountContainerWithLevel1) {
                return Futures.future(new Callable<DnaUserProfileEntity>() {
                    @Override
                    public DnaUserProfileEntity call() throws Exception {
                        // Without a dna account id there is no profile to change, so the chain
                        // fails with EntityNotFoundException before calling DnaAccountService.
                        if(accountContainerWithLevel1.getLevel1AccountEntity().getDnaAccountId() == null){
                            throw new EntityNotFoundException("There is no dnaAccountId", token.getAccountId());
                        }
                        // The profile returned by DnaAccountService.disableNetwork becomes the
                        // result of the returned Future, unchanged.
                        return DnaAccountService.disableNetwork(accountContainerWithLevel1.getLevel1AccountEntity().getDnaAccountId(), network, token);
                    }
                }, BigBird.awsExecutionContext());
            }
        }, BigBird.awsExecutionContext());
    }

    /**
     * Performs no session or token change. The Future succeeds with null only if the Level1 record
     * is found for the token; otherwise it fails with EntityNotFoundException.
     */
    public static Future<Void> logoutOrThrowEntityNotFound(final Token token) {
        return fillWithLevel1AccountByTokenOrThrowEntityNotFound(token).flatMap(new Mapper<AccountContainer, Future<Void>>() {
            @Override
            public Future<Void> apply(AccountContainer accountContainer) {
                // Already completed, so no further task is scheduled; the account lookup is the
                // only work this logout does.
                return Futures.successful(null);
            }
        }, BigBird.awsExecutionContext());
    }
}
