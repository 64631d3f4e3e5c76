/*
 * Marks a class with a sort key and is kept at runtime, so it can be read reflectively.
 */
package cn.talrolor.container.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模块初始化顺序: 数值小的模块先初始化, 没有此注解的模块排在最后
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NodePriority {
    /**
     * The sort key; negative values are allowed.
     */
    int value();
}
