/*
 * Holds the "application:" action strings that HelpPanel's help page uses as link targets.
 */
package unnamed;

public final class ActionNames {
  public static final String feedback = "application:feedback";
  public static final String help = "application:help";

  public static final String configureRelayServer = "application:configureRelayServer";
  public static final String startRelayServer = "application:startRelayServer";
  public static final String configureSniffer = "application:configureSniffer";
  public static final String startSniffer = "application:startSniffer";

  /**
   * The private constructor keeps the class from being instantiated, so only its constants are
   * used.
   */
  private ActionNames() {
  }
}
