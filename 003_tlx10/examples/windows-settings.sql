-- Example settings of the instance DEMO in WINDOWS mode, for the H2 setting database (see README).
-- Run again, it leaves the same rows.
MERGE INTO CONFIGURATION_PROPERTIES (NAME, PROPVAL, APPLICATION_INSTANCE_ID) KEY (NAME, APPLICATION_INSTANCE_ID) VALUES
    ('AuthenticationType', 'WINDOWS', 'DEMO'),
    -- the users of the Windows logon stand-in, name:password (a name may be DOMAIN\user)
    ('WindowsLogonUsers', 'jdoe:secret,asmith:secret', 'DEMO'),
    ('jdeWebProtocol', 'http', 'DEFAULT'),
    ('jdeWebServer', 'localhost', 'DEFAULT'),
    ('jdeWebPort', '8081', 'DEFAULT'),
    ('jdeWebEnvironment', 'JDV920', 'DEFAULT'),
    ('jdeWebStarALL', 'true', 'DEFAULT'),
    ('jdeDASServer', 'localhost', 'DEMO'),
    ('jdeStudioServer', 'localhost', 'DEMO'),
    ('jdeAISServer', 'localhost', 'DEMO'),
    ('jdeAISPort', '8082', 'DEMO'),
    -- the enterprise server that password resets go to
    ('jdeEntServer', 'localhost', 'DEMO'),
    ('jdeEntPort', '6017', 'DEMO'),
    ('jdeEntEnvironment', 'JDV920', 'DEMO'),
    ('jdeEntUser', 'JDE', 'DEMO'),
    ('jdeEntPassword', 'jde', 'DEMO'),
    ('TLMaxFrequency', '90', 'DEMO'),
    ('TLMaxAllowedAttempts', '3', 'DEMO'),
    -- the mail server of password reset mails
    ('SMTPServer', 'localhost', 'DEMO'),
    ('SMTPPort', '2525', 'DEMO'),
    ('SMTPSender', 'tl@localhost', 'DEMO'),
    ('SMTPSubject', 'Password reset', 'DEMO');
