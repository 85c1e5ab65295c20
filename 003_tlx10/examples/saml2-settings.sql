-- Example: the instance SAML signs users in at a SAML2 identity provider whose entity id, sign-in and
-- logout URLs are below and whose signing certificate (PEM) is data/idp-cert.pem. With an identity provider
-- that publishes metadata, set SAML2_metadataXml to its metadata URL instead of the rows after SAML2_EntityId.
MERGE INTO CONFIGURATION_PROPERTIES (NAME, PROPVAL, APPLICATION_INSTANCE_ID) KEY (NAME, APPLICATION_INSTANCE_ID) VALUES
    ('AuthenticationType', 'SAML2', 'SAML'),
    ('SAML2_EntityId', 'http://localhost:8080/saml2/service-provider-metadata/tlauth', 'SAML'),
    ('SAML2_iDPIdentifier', 'http://idp.localhost/idp', 'SAML'),
    ('SAML2_LoginUrl', 'http://idp.localhost/sso', 'SAML'),
    ('SAML2_SLOUrl', 'http://idp.localhost/slo', 'SAML'),
    ('SAML2_ResponseUrl', 'http://idp.localhost/slo', 'SAML');
MERGE INTO CONFIGURATION_PROPERTIES_LARGE (NAME, PROPVAL, APPLICATION_INSTANCE_ID) KEY (NAME, APPLICATION_INSTANCE_ID) VALUES
    ('SAML2_x509cert', FILE_READ('data/idp-cert.pem', 'UTF-8'), 'SAML');
