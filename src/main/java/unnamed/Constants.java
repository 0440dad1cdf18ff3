package unnamed;

public class Constants {
    public static final String REPORT_CONNECT = "connect";
    public static final String REPORT_ERROR = "error";
    public static final String REPORT_DELAY = "delay";
}
