/*
 * Starts the desktop application. main logs runtime details, loads user settings, raises logging
 * to DEBUG if asked, installs a platform-specific look and feel, and optionally resizes all
 * default UI fonts. Only then does it build and show the main window through the MainApp
 * constructor, so the window's components pick up those defaults. Any Throwable along the way is
 * logged and startup stops there.
 */
package com.lanvonia.ui;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.lanvonia.common.Constants;
import com.lanvonia.common.Environment;
import com.lanvonia.common.FileUtils;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.UserSettings;

import java.lang.reflect.Constructor;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainApp {
  private static Logger LOG = LoggerFactory.getLogger(MainApp.class);

  public MainApp() {
    MainFrame m = new MainFrame();
    m.setVisible(true);
  }

  public static void main(String[] args) {
    try {
      // Read first so it can be logged and, when not blank, checked for a file at that path.
      String authLoginConfig = System.getProperties().getProperty("java.security.auth.login.config");
      
      LOG.info("Starting application : " + Constants.APP_NAME);
      LOG.info("Version : " + Constants.VERSION_STRING);
      LOG.info("Built : Sep 04, 2023");
      LOG.info("user.home : " + System.getProperties().getProperty("user.home"));
      LOG.info("user.dir : " + System.getProperties().getProperty("user.dir"));
      LOG.info("os.name : " + System.getProperties().getProperty("os.name"));
      LOG.info("java.runtime.version : " + System.getProperties().getProperty("java.runtime.version"));
      LOG.info("max memory=" + Runtime.getRuntime().maxMemory() / 1024 / 1024 + " MB");
      LOG.info("available processors=" + Runtime.getRuntime().availableProcessors());
      LOG.info("java.security.auth.login.config="+authLoginConfig);
      if(false == StringUtils.allWhitespace(authLoginConfig)) {
        boolean exists = FileUtils.fileExists(authLoginConfig);
        LOG.info("java.security.auth.login.config exists = "+exists);
      }

      Environment env = Environment.getEnv();

      // Settings are copied and then loaded before any of them is read, since the logging,
      // look-and-feel and font steps below all depend on them.
      env.copySettings();
      env.loadSettings();

      if (env.getUserSettings().getBooleanSetting(UserSettings.KEY_DEBUG_LOGGING)) {
        // Switches the Log4j 2 root logger to DEBUG for the rest of the run.
        Configurator.setRootLevel(Level.DEBUG);
      }

      if (false == env.isMAC()) {
        PlasticXPLookAndFeel.setHighContrastFocusColorsEnabled(true);
        UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
      } else {
        // Quaqua and Apple-specific system properties are set before the look and feel is
        // installed by class name.
        System.setProperty("Quaqua.visualMargin", "1,1,1,1");
        System.setProperty("Quaqua.sizeStyle", "small");
        System.setProperty("Quaqua.tabLayoutPolicy", "wrap");
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("apple.awt.brushMetalLook", "true");
        System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", Constants.APP_NAME);
        UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");

        if (Environment.isJava8()) {
          // The about handler is loaded by name and built through its first public constructor
          // with no arguments, so this class has no compile-time reference to it. A missing class
          // or a failing constructor throws into the catch below and stops startup.
          Class klass = ClassLoader.getSystemClassLoader().loadClass("com.lanvonia.ui.mac.MacOSAboutHandler");
          Constructor consts[] = klass.getConstructors();
          Object[] constArg = {};
          consts[0].newInstance(constArg);
        }
      }

      // Font resizing applies only off the Mac and when the user has turned off default fonts; a
      // null size leaves every font unchanged.
      if (false == env.isMAC() && false == env.getUserSettings().getBooleanSetting(UserSettings.KEY_FONT_USE_DEFAULT)) {
        Integer size = env.getUserSettings().getIntSetting(UserSettings.KEY_FONT_SIZE);
        if (null != size) {
          Enumeration keys = UIManager.getDefaults().keys();
          while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
              FontUIResource v = (FontUIResource) value;
              // Each FontUIResource default keeps its family and style but takes the configured
              // size. For example, a 12-point bold font becomes 14-point bold when the size
              // setting is 14.
              UIManager.put(key, new FontUIResource(v.getName(), v.getStyle(), size));
            }
          }
        }
      }

      new MainApp();
    } catch (Throwable t) {
      LOG.error("Error starting main application", t);
    }
  }
}
