/*
 * Returns the product ids for a billing type: the single in-app id when type is "inapp", and the
 * two subscription ids for any other value, null included, since equals is called on the constant.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/** The products on sale: the OCR pack (in-app) and the two subscriptions. */
public class SkuList {
    private SkuList() {
    }

    public static List<String> getSkus(String type) {
        return "inapp".equals(type) ? Arrays.asList("five_time_ocr") : Arrays.asList("yearly_19.99", "monthly_5.99");
    }
}
