package cn.solvetor.spring.web.autoconfigure;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 替身（stand-in）：平台 Web 库的 MVC 配置项，本项目不读其中任何值。
 */
@ConfigurationProperties(prefix = "fant.web.mvc")
public class FantWebMvcProperties {
}
