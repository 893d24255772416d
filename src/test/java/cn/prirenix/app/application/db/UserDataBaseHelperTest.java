/*
 * Checks UserDataBaseHelper.updateProducts. Categories and products are built in memory and
 * written under a software type, then the stored catalogue is read back through getAllProducts and
 * flattened to "category:product,product" text. Each type-2 call replaces the rows that the
 * earlier type-2 call wrote, while category 9, written under type 1, stays in place.
 */
package cn.prirenix.app.application.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.model.Category;
import cn.prirenix.app.application.model.Product;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The catalogue update keeps other software types' rows and drops its own rows that left the list. */
@RunWith(RobolectricTestRunner.class)
public class UserDataBaseHelperTest {

    @Test
    public void catalogueUpdateDeletesOnlyRowsOfItsSoftwareBits() {
        UserDataBaseHelper helper = new UserDataBaseHelper(TestApp.context());
        // Category 9 is written with type 1 and survives both later type-2 updates.
        helper.updateProducts(list(category(9, 1, product(901, 1))), 1); // another software's catalogue
        Product bare = product(102, 2);
        // A null icon and a null remark still store, and 102 appears in the catalogue.
        bare.iconPath = bare.remark = null; // an item with no icon or remark
        helper.updateProducts(list(category(1, 3, product(101, 2), bare),
                category(2, 3, product(201, 3))), 2);
        assertEquals("1:101,102 2:201 9:901", stored(helper));

        // The second type-2 list leaves out product 102 and category 2, and both disappear from
        // storage.
        helper.updateProducts(list(category(1, 3, product(101, 2))), 2);
        assertEquals("1:101 9:901", stored(helper));
    }

    /** A category with no subjects yet is an empty list, and the catalogue keeps it. */
    @Test
    public void categoryWithoutSubjectsIsEmpty() {
        // Building from a null JSON object gives a usable empty category, so contains, remove and
        // clear run without error.
        Category empty = new Category((org.json.JSONObject) null);
        assertTrue(empty.isEmpty());
        assertFalse(empty.contains(product(301, 2)));
        assertFalse(empty.remove(product(301, 2)));
        empty.clear();
        UserDataBaseHelper helper = new UserDataBaseHelper(TestApp.context());
        // Category 3 has no products, yet it still comes back, shown as the bare "3".
        helper.updateProducts(list(category(1, 3, product(101, 2)), category(3, 2)), 2);
        assertEquals("1:101 3", stored(helper));
    }

    private static String stored(UserDataBaseHelper helper) {
        SQLiteDatabase db = helper.getReadableDatabase();
        StringBuilder text = new StringBuilder();
        // The expected strings rely on getAllProducts returning categories in ascending id order,
        // here 1, 2, 9.
        for (Category category : UserDataBaseHelper.getAllProducts(db)) {
            text.append(text.length() == 0 ? "" : " ").append(category.id).append(':');
            for (Product product : category)
                text.append(product.id).append(',');
            // Drops the trailing comma after the last product, or the colon when the category has
            // none, so "3:" becomes "3".
            text.setLength(text.length() - 1);
        }
        db.close();
        return text.toString();
    }

    private static ArrayList<Category> list(Category... categories) {
        return new ArrayList<>(Arrays.asList(categories));
    }

    private static Category category(long id, long softwareType, Product... products) {
        Category category = new Category((org.json.JSONObject) null);
        category.id = id;
        category.softwareType = softwareType;
        category.name = "分类" + id;
        category.remark = "";
        category.addAll(Arrays.asList(products));
        // Each product's pid is set to its category's id, which links the product rows to that
        // category.
        for (Product product : products)
            product.pid = id;
        return category;
    }

    private static Product product(long id, long softwareType) {
        Product product = new Product();
        product.id = id;
        product.softwareType = softwareType;
        product.name = "科目" + id;
        product.remark = "";
        product.iconPath = "";
        return product;
    }
}
