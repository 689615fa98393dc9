/**
 * Stand-in for the pay SDK's Alipay result (not in the repo): the fields of a raw result
 * "resultStatus={…};result={…};memo={…}".
 */
package pay.clientZfb;

public class Result {
    public String resultStatus;
    public String result;
    public String memo;

    public Result(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            int open = part.indexOf("={");
            if (open < 0 || !part.endsWith("}")) {
                continue;
            }
            String value = part.substring(open + 2, part.length() - 1);
            switch (part.substring(0, open)) {
                case "resultStatus":
                    resultStatus = value;
                    break;
                case "result":
                    result = value;
                    break;
                case "memo":
                    memo = value;
                    break;
            }
        }
    }
}
