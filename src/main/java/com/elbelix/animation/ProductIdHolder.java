/*
 * Holds one process-wide product id in a static field, set from Java and read by scripts through
 * "getProductId"; other methods yield null.
 */
package com.elbelix.animation;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

public class ProductIdHolder implements PathDataParser {
    /**
     * Shared by all instances; starts at 0.
     */
    private static int productId = 0;

    public static void setProductId(int id) {
        productId = id;
    }

    public static boolean isProductOne() {
        return productId == 1;
    }

    @Override
    public ParameterObject execute(String method, ParameterObject... args) {
        if ("getProductId".equals(method)) {
            return new ParameterObject(productId);
        }
        return null;
    }
}
