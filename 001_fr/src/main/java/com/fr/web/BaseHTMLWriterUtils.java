package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 把背景和图片写成HTML标签或JSON的工具类.
 * 图片由Repository生成地址；不支持透明PNG的老IE(要考虑VML时)用AlphaImageLoader滤镜显示图片.
 */
public class BaseHTMLWriterUtils {

    // 空白图片
    private static final String EMPTY_IMAGE = "/com/fr/web/images/s.gif";

    private BaseHTMLWriterUtils() {
    }

    /**
     * 背景转为JSON：颜色背景带颜色，图片背景另带图片地址url，其他背景画成图片后给出url
     *
     * @param bg   背景
     * @param repo 仓库
     * @return JSON，背景为null或转换出错时返回null
     */
    public static JSONObject jsonBackground(Background bg, Repository repo) {
        if (bg == null) {
            return null;
        }
        try {
            JSONObject jo = bg.toJSONObject();
            if (bg instanceof ImageBackground) {
                Image image = ((ImageBackground) bg).getImage();
                if (image != null) {
                    jo.put("url", repo.checkoutObject(image, "image"));
                }
            } else if (!(bg instanceof ColorBackground)) {
                jo.put("url", repo.checkoutObject(paintBackground(bg, new Dimension(1, 1)), "image"));
            }
            return jo;
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 把背景写到标签的样式中：颜色背景为background-color，图片背景为background-image，
     * 其他背景按大小画成图片作为background-image
     *
     * @param tag           标签
     * @param bg            背景
     * @param preferredSize 背景的大小
     * @param checkVml      是否在要考虑VML的浏览器(老IE)中用滤镜显示画出的图片
     * @param repo          仓库
     */
    public static void writeBackground(Tag tag, Background bg, Dimension preferredSize, boolean checkVml, Repository repo) {
        if (bg == null) {
            return;
        }
        if (bg instanceof ColorBackground) {
            if (((ColorBackground) bg).getColor() != null) {
                tag.css("background-color", StableUtils.javaColorToCSSColor(((ColorBackground) bg).getColor()));
            }
            return;
        }
        Image image;
        if (bg instanceof ImageBackground) {
            image = ((ImageBackground) bg).getImage();
            if (image == null) {
                return;
            }
        } else {
            image = paintBackground(bg, preferredSize);
        }
        String url = repo.checkoutObject(image, "image");
        if (checkVml && repo.getBrowser().shouldConsiderVML()) {
            tag.css("filter", alphaImageFilter(url));
        } else {
            tag.css("background-image", "url(" + url + ")");
            if (!(bg instanceof ImageBackground)) {
                tag.css("background-repeat", "no-repeat");
            }
        }
    }

    /**
     * 生成图片标签，要考虑VML的浏览器(老IE)中用滤镜显示透明PNG
     *
     * @param image 图片
     * @param size  大小
     * @param repo  仓库
     * @return 图片标签
     */
    public static Tag createImageTag4RepoWithCheckVml(Image image, Dimension size, Repository repo) {
        String url = repo.checkoutObject(image, "image");
        if (repo.getBrowser().shouldConsiderVML()) {
            Tag span = new Tag("span").css("display", "inline-block");
            setSize(span, size);
            return span.css("filter", alphaImageFilter(url));
        }
        return createImageTag(url, size);
    }

    /**
     * 生成图片标签
     *
     * @param image 图片
     * @param size  大小
     * @param repo  仓库
     * @return 图片标签
     */
    public static Tag createImageTag4RepoWithoutCheckVml(Image image, Dimension size, Repository repo) {
        return createImageTag(repo.checkoutObject(image, "image"), size);
    }

    /**
     * 生成空白图片的标签，用于占位
     *
     * @param size 大小
     * @param repo 仓库
     * @return 图片标签
     */
    public static Tag createEmptyImageTag4RepoWithoutCheckVml(Dimension size, Repository repo) {
        return createImageTag(repo.getServletURL() + "?op=resource&resource=" + EMPTY_IMAGE, size);
    }

    private static Tag createImageTag(String url, Dimension size) {
        Tag img = new Tag("img").attr("src", url);
        setSize(img, size);
        return img;
    }

    private static void setSize(Tag tag, Dimension size) {
        if (size != null) {
            tag.css("width", size.width + "px").css("height", size.height + "px");
        }
    }

    private static String alphaImageFilter(String url) {
        return "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + url + "', sizingMethod='scale')";
    }

    private static Image paintBackground(Background bg, Dimension size) {
        int width = Math.max(size == null ? 1 : size.width, 1);
        int height = Math.max(size == null ? 1 : size.height, 1);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        bg.paint(g2d, new Rectangle2D.Double(0, 0, width, height));
        g2d.dispose();
        return image;
    }
}
