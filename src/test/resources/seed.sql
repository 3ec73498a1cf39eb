DELETE FROM social_friends; DELETE FROM fb_tokens; DELETE FROM vk_tokens; DELETE FROM dna_user_profiles; DELETE FROM level1_accounts;
INSERT INTO level1_accounts VALUES ('player', 'dna1'), ('unlinked', 'dna2'), ('no-dna', NULL), ('no-profile', 'dna-missing');
INSERT INTO dna_user_profiles VALUES ('dna1', 'fb1', 'vk1', 1234.9), ('dna2', 'fb-missing', NULL, 0);
INSERT INTO fb_tokens (account_id, access_token) VALUES ('fb1', 'fb-token');
INSERT INTO vk_tokens (account_id, access_token) VALUES ('vk1', 'vk-token');
INSERT INTO social_friends (dna_account_id, friend_id) VALUES ('dna1', 'fb_42'), ('dna1', 'vk_7');
