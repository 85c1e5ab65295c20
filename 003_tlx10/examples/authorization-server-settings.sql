-- Example: the instance DEMO as OAuth2 authorization server (WINDOWS mode, as windows-settings.sql sets it).
-- Its signing key is the PEM PKCS#8 RSA key in data/jde-key.pem (see README); one client is registered:
-- tl-client, secret client-secret, redirected to the instance CLIENT of oauth-settings.sql.
MERGE INTO CONFIGURATION_PROPERTIES_LARGE (NAME, PROPVAL, APPLICATION_INSTANCE_ID) KEY (NAME, APPLICATION_INSTANCE_ID) VALUES
    ('jde_private_key', FILE_READ('data/jde-key.pem', 'UTF-8'), 'DEMO');
MERGE INTO CLIENT (CLIENT_ID, APPLICATION_INSTANCE_ID, CLIENT_SECRET, CLIENT_AUTHENTICATION_METHODS, AUTHORIZATION_GRANT_TYPES,
                   REDIRECT_URIS, SCOPES) KEY (CLIENT_ID, APPLICATION_INSTANCE_ID) VALUES
    ('tl-client', 'DEMO', '{noop}client-secret', 'client_secret_basic', 'authorization_code,refresh_token',
     'http://localhost:8090/login/oauth2/code/tlauth', 'openid,profile');
