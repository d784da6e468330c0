/*
 * Tags an activity class with its layout id, which BaseActivity.onCreate reads at runtime and
 * rejects when it is the default -1.
 */
package cn.welvalor.lightmusic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) // 自定义注解的生命周期
@Target(ElementType.TYPE) // 用于控制自定义注释的使用位置的注释
public @interface ViewReference {
    int layout() default -1;
}
