/*
 * Starts an Apache FtpServer on the loopback address with one account, whose home folder is the
 * given root. serve() builds the listener, the user store and the server in that order, then
 * starts it. It hands back the running server, which the caller must stop. The constants are
 * shared with the player setup, so the player logs in with these values.
 */
package com.fenvetec.library.example;

import java.io.File;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The FTP server that players pull content from: Apache FtpServer on this machine, on FTP's
 * default port, which the library connects to. It serves a folder to one user.
 */
public final class FtpHost {

    public static final String HOSTNAME = "127.0.0.1";
    public static final String USERNAME = "player";
    public static final String PASSWORD = "signage";

    private FtpHost() {
    }

    public static FtpServer serve(File root) throws FtpException {
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(HOSTNAME);
        // Port 21 is below 1024, so binding it needs the rights that many systems require for such
        // ports.
        listenerFactory.setPort(21);
        DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
        // The passive-mode reply advertises the loopback address, so data connections go back to
        // this machine.
        dataConnection.setPassiveExternalAddress(HOSTNAME);
        listenerFactory.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());

        PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        // The password is stored as plain text and compared as given.
        userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = userManagerFactory.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USERNAME);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        // Without WritePermission the account could only read.
        user.setAuthorities(List.of(new WritePermission()));
        userManager.save(user);

        FtpServerFactory serverFactory = new FtpServerFactory();
        serverFactory.addListener("default", listenerFactory.createListener());
        serverFactory.setUserManager(userManager);
        FtpServer server = serverFactory.createServer();
        // Once start() returns, the server is listening. Nothing here stops it.
        server.start();
        return server;
    }
}
