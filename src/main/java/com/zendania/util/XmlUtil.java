/*
 * Parses XML resources and files with a pull parser into attribute maps, one per element, and
 * builds the emoticon, sticker, favourite-group and secret lookups from them. A singleton created
 * on first use caches the emoticon list and the sticker map. getSticker fills the map from the
 * shipped pack and from every pack that DaoFactory lists. packStickers remembers which numbers
 * each downloaded pack added, so onExpressionChanged can replace or drop them, and clear() deletes
 * the secrets file and forgets the stickers. The caching methods are synchronized on the instance
 * because they share these fields.
 */
package com.zendania.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.zendania.Application;
import com.zendania.dataprovider.FavoriteGroupItem;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.securecall.R;
import com.zendania.uicompoent.component.Expression;
import com.zendania.uicompoent.component.ExpressionBar;
import com.zendania.uicompoent.fragment.FavoriteFragment.ContentType;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the app's XML data: the emoticons (raw/expression), the shipped sticker pack (raw/sticker_01),
 * the stickers of downloaded packs (their system.conf), the favourite groups (raw/favorite_group) and
 * the per-peer secrets the SIP engine keeps in files/zrtp_secrets:
 * {@code <secrets><peer uid="..." rs1="..."/></secrets>}.
 */
public class XmlUtil {

    public static final String SECRETS_FILE = "zrtp_secrets";

    private static XmlUtil instance;

    /**
     * Built once by getExpressions and not touched by clear(); callers receive copies.
     */
    private ArrayList<Expression> expressions;
    /** Sticker number to sticker: the shipped ones and those of downloaded packs. */
    private Map<String, Expression> stickers;
    /** Pack id to the numbers of its stickers (downloaded packs). */
    private final Map<String, List<String>> packStickers = new HashMap<String, List<String>>();

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized XmlUtil getXmlUtil() {
        if (instance == null) {
            instance = new XmlUtil();
        }
        return instance;
    }

    private static Context context() {
        return Application.getContext();
    }

    /** Attributes of every element named tag, in document order; closes the stream. */
    private static List<Map<String, String>> elements(InputStream in, String tag)
            throws XmlPullParserException, IOException {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                // Every start tag with a matching name is collected at any depth; text and end
                // tags are passed over.
                if (e == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    Map<String, String> attrs = new HashMap<String, String>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // A map holds only the attributes present, so a missing attribute later
                        // reads as null.
                        attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    result.add(attrs);
                }
            }
        } finally {
            // The stream is closed even when parsing throws, so callers hand over a freshly opened
            // stream and never close it themselves.
            IOUtils.closeQuietly(in);
        }
        return result;
    }

    private static List<Map<String, String>> rawElements(int rawId, String tag) {
        try {
            // Any failure, a missing raw resource included, becomes an unchecked
            // IllegalStateException, so callers of the raw lists handle no checked exceptions.
            return elements(context().getResources().openRawResource(rawId), tag);
        } catch (Exception e) {
            throw new IllegalStateException("bad raw xml " + rawId, e);
        }
    }

    private static int drawable(String name) {
        Context ctx = context();
        // A null or empty name gives 0 with no lookup, and an unknown name also gives 0 from
        // getIdentifier.
        return TextUtils.isEmpty(name) ? 0 : ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }

    /** The secret (rs1) agreed with the peer, or "" when there is none. */
    public String readsecret(String uid) throws XmlPullParserException, IOException {
        // The file is parsed again on every call; nothing here caches secrets.
        File file = new File(context().getFilesDir(), SECRETS_FILE);
        // A null uid or an absent file gives "" without parsing; a malformed file throws to the
        // caller.
        if (uid == null || !file.isFile()) {
            return "";
        }
        for (Map<String, String> peer : elements(new FileInputStream(file), "peer")) {
            // The first peer with a matching uid wins, and a matching peer without rs1 gives "".
            if (uid.equals(peer.get("uid"))) {
                String rs1 = peer.get("rs1");
                return rs1 == null ? "" : rs1;
            }
        }
        return "";
    }

    /** The emoticon grid: emoticons and, closing each page, the delete key. */
    public synchronized ArrayList<Expression> getExpressions() {
        if (expressions == null) {
            expressions = new ArrayList<Expression>();
            for (Map<String, String> e : rawElements(R.raw.expression, "expression")) {
                // A delete entry gets an empty name and realName and takes its icon from the icon
                // attribute. An emoticon's icon is the drawable named like the emoticon itself.
                boolean delete = "delete".equals(e.get("type"));
                String name = delete ? "" : e.get("name");
                int icon = drawable(delete ? e.get("icon") : name);
                // The icon id fills both drawable arguments, and the name is also passed as the
                // sixth argument.
                expressions.add(new Expression(delete ? Expression.TYPE_DELETE : Expression.TYPE_EXPRESSION,
                        name, delete ? "" : e.get("realName"), icon, icon, name, true));
            }
        }
        // A new list on every call, so callers may change it without affecting the cache.
        return new ArrayList<Expression>(expressions);
    }

    /** The sticker with that number, or null if no shipped or downloaded pack has it. */
    public synchronized Expression getSticker(String stickerNo) {
        if (stickers == null) {
            stickers = new HashMap<String, Expression>();
            for (Map<String, String> s : rawElements(R.raw.sticker_01, "sticker")) {
                // A repeated sticker number replaces the earlier entry. The drawables are looked
                // up by the resource names in big and small.
                stickers.put(s.get("no"), new Expression(Expression.TYPE_STICKER, s.get("name"), s.get("realName"),
                        drawable(s.get("big")), drawable(s.get("small")), s.get("small"), true));
            }
            // Downloaded packs are read after the shipped ones, so a pack sticker with a shipped
            // sticker's number replaces it.
            for (ExpressionBar bar : DaoFactory.getExpressionBarDao().getExpressionBarList()) {
                addPack(bar);
            }
        }
        // A null number gives null rather than a lookup under a null key.
        return stickerNo == null ? null : stickers.get(stickerNo);
    }

    /** Reads the stickers listed in a downloaded pack's system.conf: {@code <sticker no name pic_m/>}. */
    private void addPack(ExpressionBar bar) {
        // A pack without a folder name is not recorded in packStickers, so a later change event
        // for it removes nothing.
        if (bar.getFileName() == null) {
            return;
        }
        File conf = new File(bar.getFileName(), "system.conf");
        List<String> numbers = new ArrayList<String>();
        try {
            for (Map<String, String> s : elements(new FileInputStream(conf), "sticker")) {
                // The picture path is pic_m resolved inside the pack folder and made absolute.
                String pic = new File(bar.getFileName(), String.valueOf(s.get("pic_m"))).getAbsolutePath();
                // Downloaded stickers have no drawable ids (0 for both) and use the name for both
                // text arguments. The picture's file path goes where shipped stickers pass their
                // small drawable's name, and the last argument is false instead of true.
                stickers.put(s.get("no"), new Expression(Expression.TYPE_STICKER, s.get("name"), s.get("name"),
                        0, 0, pic, false));
                numbers.add(s.get("no"));
            }
        } catch (Exception e) {
            // an unreadable pack adds no stickers
        }
        // Numbers read before a parse failure stay in stickers and are recorded here too, so a
        // later removal of the pack drops them as well.
        packStickers.put(bar.getId(), numbers);
    }

    /** A sticker pack was stored (added) or deleted; the bar is null when nothing was deleted. */
    public synchronized void onExpressionChanged(ExpressionBar bar, boolean added) {
        // Before getSticker has built the map there is nothing to update; the pack is read with
        // the others on that first load.
        if (bar == null || stickers == null) {
            return;
        }
        // The numbers from the pack's previous load are removed first, so storing the pack again
        // replaces them instead of leaving old entries behind.
        List<String> old = packStickers.remove(bar.getId());
        if (old != null) {
            for (String no : old) {
                stickers.remove(no);
            }
        }
        if (added) {
            addPack(bar);
        }
    }

    /** The groups offered by the favourites filter. */
    public ArrayList<FavoriteGroupItem> getFavoriteGroupItem() {
        ArrayList<FavoriteGroupItem> items = new ArrayList<FavoriteGroupItem>();
        Context ctx = context();
        for (Map<String, String> g : rawElements(R.raw.favorite_group, "group")) {
            // The text attribute names a string resource, which is looked up by name and then
            // resolved to its text.
            int text = ctx.getResources().getIdentifier(g.get("text"), "string", ctx.getPackageName());
            // type must be the name of a ContentType constant; any other value makes valueOf throw
            // IllegalArgumentException.
            items.add(new FavoriteGroupItem(ContentType.valueOf(g.get("type")), ctx.getString(text)));
        }
        return items;
    }

    /** On removal of the account's data: forgets the peers' secrets and the loaded stickers. */
    public synchronized void clear() {
        // An absent file is simply not deleted, and no error is raised.
        new File(context().getFilesDir(), SECRETS_FILE).delete();
        // A null map makes the next getSticker reload every pack; the emoticon list is kept.
        stickers = null;
        packStickers.clear();
    }
}
