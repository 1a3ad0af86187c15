package com.quavodor.school.modules.mnOffline.model.manager;

import android.text.TextUtils;

import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.modules.account.model.data.BordGradeCourseMap;
import com.quavodor.school.modules.mnOffline.model.data.ProductAccessData;
import com.quavodor.school.modules.mnOffline.model.data.PurchaseDetailData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The offline products stored on the device: one per board/grade folder that holds an activation
 * key. A product gives access to the courses whose files it holds.
 */
public class ProductManager extends Manager {

    /** Board and grade of every stored product, in folder-name order. */
    public List<BordGradeCourseMap> getMappedProductList() {
        List<BordGradeCourseMap> list = new ArrayList<>();
        File[] folders = FileManager.getInstance().getRootDir().listFiles();
        if (folders == null) {
            return list;
        }
        java.util.Arrays.sort(folders);
        for (File folder : folders) {
            String[] split = folder.getName().split("_");
            if (!folder.isDirectory() || split.length != 5 || !new File(folder, FileManager.FileType.PRODUCT_ACTIVATION_KEY_FILE).exists()) {
                continue;
            }
            try {
                BordGradeCourseMap map = new BordGradeCourseMap();
                map.setBoardId(Integer.parseInt(split[2]));
                map.setGradeId(Integer.parseInt(split[4]));
                list.add(map);
            } catch (NumberFormatException ignored) {
                // not a board/grade folder
            }
        }
        return list;
    }

    /**
     * The product stored for this board and grade, or null when there is none. productType,
     * productId and courseId narrow nothing yet: every stored product is an SD-card product.
     */
    public PurchaseDetailData getOfflineProduct(int boardId, int gradeId, int productType, String productId, String courseId) {
        String dir = FileManager.getInstance().getBoardGradeDirPath(boardId, gradeId);
        if (dir == null) {
            return null;
        }
        File keyFile = new File(dir, FileManager.FileType.PRODUCT_ACTIVATION_KEY_FILE);
        if (!keyFile.exists()) {
            return null;
        }
        return new PurchaseDetailData(FileManager.getInstance().readFile(keyFile.getPath()).replace("\n", "").trim());
    }

    /** One entry per course file ("course/{id}.json") of every stored product. */
    public List<ProductAccessData> getProductAccessList() {
        List<ProductAccessData> list = new ArrayList<>();
        for (BordGradeCourseMap product : getMappedProductList()) {
            File[] files = new File(FileManager.getInstance().getBoardGradeDirPath(product.getBoardId(), product.getGradeId()), "course").listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String name = file.getName().replace(".json", "");
                if (TextUtils.isDigitsOnly(name) && !name.isEmpty()) {
                    list.add(new ProductAccessData(Integer.parseInt(name)));
                }
            }
        }
        return list;
    }

    /** The ids of getProductAccessList, comma separated without repeats; "" when none. */
    public String getAllPaidCourseIds() {
        List<String> ids = new ArrayList<>();
        for (ProductAccessData data : getProductAccessList()) {
            if (!ids.contains("" + data.getCourseId())) {
                ids.add("" + data.getCourseId());
            }
        }
        return TextUtils.join(",", ids);
    }
}
