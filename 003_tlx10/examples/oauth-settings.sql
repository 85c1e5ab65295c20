-- Example: the instance CLIENT signs users in at an OAuth2 / OpenID Connect provider, here the instance DEMO
-- of authorization-server-settings.sql on http://127.0.0.1:8080 (another host name than this server's
-- localhost:8090, so that the browser keeps the two sessions apart).
MERGE INTO CONFIGURATION_PROPERTIES (NAME, PROPVAL, APPLICATION_INSTANCE_ID) KEY (NAME, APPLICATION_INSTANCE_ID) VALUES
    ('AuthenticationType', 'OAUTH', 'CLIENT'),
    ('OAUTH_issuerUri', 'http://127.0.0.1:8080', 'CLIENT'),
    ('OAUTH_clientId', 'tl-client', 'CLIENT'),
    ('OAUTH_clientSecret', 'client-secret', 'CLIENT'),
    ('OAUTH_clientScope', 'openid,profile', 'CLIENT'),
    ('OAUTH_prompt', 'login', 'CLIENT'),
    ('jdeWebProtocol', 'http', 'CLIENT'),
    ('jdeWebServer', 'localhost', 'CLIENT'),
    ('jdeWebPort', '8081', 'CLIENT'),
    ('jdeWebEnvironment', 'JDV920', 'CLIENT'),
    ('jdeEntServer', 'localhost', 'CLIENT'),
    ('jdeEntPort', '6017', 'CLIENT'),
    ('jdeEntEnvironment', 'JDV920', 'CLIENT'),
    ('jdeEntUser', 'JDE', 'CLIENT'),
    ('jdeEntPassword', 'jde', 'CLIENT'),
    ('TLMaxFrequency', '90', 'CLIENT'),
    ('TLMaxAllowedAttempts', '3', 'CLIENT');
