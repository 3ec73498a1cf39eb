CREATE TABLE IF NOT EXISTS level1_accounts (id VARCHAR(64) PRIMARY KEY, dna_account_id VARCHAR(64));
CREATE TABLE IF NOT EXISTS dna_user_profiles (account_id VARCHAR(64) PRIMARY KEY, fb_account_id VARCHAR(64), vk_account_id VARCHAR(64), scores DOUBLE PRECISION NOT NULL);
CREATE TABLE IF NOT EXISTS fb_tokens (account_id VARCHAR(64) PRIMARY KEY, access_token VARCHAR(512), expires TIMESTAMP, refreshed TIMESTAMP);
CREATE TABLE IF NOT EXISTS vk_tokens (account_id VARCHAR(64) PRIMARY KEY, access_token VARCHAR(512), expires TIMESTAMP, refreshed TIMESTAMP);
CREATE TABLE IF NOT EXISTS social_friends (dna_account_id VARCHAR(64), friend_id VARCHAR(64), invited BOOLEAN DEFAULT FALSE NOT NULL, PRIMARY KEY (dna_account_id, friend_id));
