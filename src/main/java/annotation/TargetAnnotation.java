package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

//@formatter:off
@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface TargetAnnotation {}
//@formatter:on
