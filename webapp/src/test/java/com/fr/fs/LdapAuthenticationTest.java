package com.fr.fs;

import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.web.TestServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import org.junit.Test;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * LDAP sign-in against an in-memory directory on this machine: the platform's LDAP settings, the base DNs the
 * server names, and a user who signs in with the password kept in the directory.
 */
public class LdapAuthenticationTest {

    @Test
    public void ldapSignIn() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        // The extra bind credentials let the platform bind as cn=manager with m-pw, the system
        // name and password sent with installLdapAttrs below.
        config.addAdditionalBindCredentials("cn=manager", "m-pw");
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        // Entries are added parent first (the domain, then ou=people, then the user), because each
        // DN has to sit under an entry that already exists.
        ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: uid=dave,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: dave", "cn: Dave", "sn: D",
                "userPassword: d-pw");
        ldap.startListening();
        try {
            String url = "ldap://127.0.0.1:" + ldap.getListenPort();
            PlatformTest.signInRoot();
            // The only base DN configured is dc=example,dc=com, so it is the one value expected in
            // DNList.
            assertTrue(TestServer.post("op=fs_load&cmd=fetchLdapBaseDNs", "loginLdapUrl=" + url
                    + "&referral=follow&contextFactory=com.sun.jndi.ldap.LdapCtxFactory").contains("\"DNList\":[\"dc=example,dc=com\"]"));
            // The search base is the DN just fetched, and the principal suffix is sent empty, so
            // the user signs in by the name dave alone.
            assertEquals("{\"success\":true}", TestServer.post("op=fs_load&cmd=installLdapAttrs", "loginLdapUrl=" + url
                    + "&referral=follow&ldapSearchBase=dc=example,dc=com&authentication=simple&contextFactory=com.sun.jndi.ldap.LdapCtxFactory"
                    + "&ldapPrincipalSuffix=&ldapSystemName=cn=manager&ldapSystemPassword=m-pw"));
            assertTrue(TestServer.get("op=fs_load&cmd=loginLdapAttrs").contains("\"ldapSearchBase\":\"dc=example,dc=com\""));
            // A wrong password yields the fixed fail JSON, while the password stored in
            // userPassword yields a body that holds a url.
            assertEquals("{\"fail\" : true}", TestServer.post("op=fs_load&cmd=login", "fsusername=dave&fspassword=bad&isTemplate=true"));
            assertTrue(TestServer.post("op=fs_load&cmd=login", "fsusername=dave&fspassword=d-pw&isTemplate=true").contains("\"url\""));
        } finally {
            // Root signs in again first because the last sign-in left dave signed in; setting the
            // login type back to default means later tests sign in against the platform's own
            // users.
            PlatformTest.signInRoot();
            TestServer.post("op=fs_load&cmd=installLoginAuthenticateType", "loginAuthenticateType=default");
            ldap.shutDown(true);
        }
    }

    /**
     * The LDAP authentication of the privilege settings: a user name is needed besides the password.
     */
    @Test
    public void ldapProviderRefusesAnEmptyUserName() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        try {
            LDAPAuthenticationProvider provider = new LDAPAuthenticationProvider();
            provider.setUrl("ldap://127.0.0.1:" + ldap.getListenPort());
            // The server has no entries and the provider is given only a URL; with an empty user
            // name, authenticate must return false.
            assertFalse(provider.authenticate(new UsernamePasswordAuthentication("", "pw")));
        } finally {
            ldap.shutDown(true);
        }
    }

    @Test
    public void theLdapSettingsAreNotReadWithoutASignIn() throws Exception {
        // Logging out first makes the request run with nobody signed in, whatever an earlier test
        // left behind.
        TestServer.get("op=fs_load&cmd=logout");
        String denied = TestServer.get("op=fs_load&cmd=loginLdapAttrs");
        assertTrue(denied, denied.contains("No Privilege!"));
        PlatformTest.signInRoot();
        // Once root is signed in, the same command returns the settings JSON, which holds an
        // authentication key.
        assertTrue(TestServer.get("op=fs_load&cmd=loginLdapAttrs").contains("\"authentication\":"));
    }

    @Test
    public void baseDNsAreNotFetchedWithoutASignIn() throws Exception {
        TestServer.get("op=fs_load&cmd=logout");
        String denied = TestServer.post("op=fs_load&cmd=fetchLdapBaseDNs", "loginLdapUrl=" + PlatformTest.enc("ldap://127.0.0.1:389")
                + "&referral=follow&contextFactory=com.sun.jndi.ldap.LdapCtxFactory");
        assertTrue(denied, denied.contains("No Privilege!"));
    }
}
