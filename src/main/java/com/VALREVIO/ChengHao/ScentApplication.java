/*
 * At startup, initializes MMKV storage and uses reflection to replace the static
 * Typeface.MONOSPACE with the regular font from assets, so views that ask for the monospace
 * typeface draw with that font. If the field is missing or cannot be set, the stack trace is
 * printed and startup continues.
 */
package com.VALREVIO.ChengHao;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.tencent.mmkv.MMKV;

import java.lang.reflect.Field;

public class ScentApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        replaceSystemDefaultFont(this);
    }

    /**
     * 重新设置 Typeface 字段的值，将其替换为自定义的字体。
     * 修改 Typeface 类中 MONOSPACE 字段的值来应用自定义字体
     * @param context 上下文
     */
    public void replaceSystemDefaultFont( Context context) {
        // The font is loaded once here and assigned to the MONOSPACE field.
        replaceTypefaceField("MONOSPACE", createTypeface(context));
    }



    // 从assets目录中读取字体文件
    private Typeface createTypeface( Context context) {

        return Typeface.createFromAsset(context.getAssets(), "text_regular.ttf");
    }

    // 重新设置字段值
    private void replaceTypefaceField( String fieldName, Object value) {
        try {
            Field field = Typeface.class.getDeclaredField(fieldName);
            // The field is not public, so it must be made accessible before it can be written.
            field.setAccessible(true);
            // The field is static, so the target object is null.
            field.set(null, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
