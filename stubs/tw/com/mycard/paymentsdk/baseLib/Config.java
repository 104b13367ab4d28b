package tw.com.mycard.paymentsdk.baseLib;

/**
 * Stand-in for the MyCard payment SDK's settings (billing service, not served).
 */
public class Config {
	/** The extra of the pay page's answer that holds its JSON result. */
	public static final String PaySDK_Result = "PaySDK_Result";
}
