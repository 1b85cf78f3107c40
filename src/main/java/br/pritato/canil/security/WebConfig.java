/*
 * Registers the password-check interceptor for every path except static resource folders, and
 * exposes a BCrypt password encoder as a shared bean.
 */
package br.pritato.canil.security;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfig implements WebMvcConfigurer {

    @Autowired
    private VerificaSenhaInterceptor verificaSenhaInterceptor;

    /**
     * BCrypt salts each hash, so encoding one password twice gives different strings; compare with
     * matches, not equals.
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Static folders are excluded so styles, scripts and images still load on the redirected
        // page before a password exists.
        registry.addInterceptor(verificaSenhaInterceptor)
                .addPathPatterns("/**")
                .excludePathPatterns("/css/**", "/js/**", "/images/**"); // libera recursos estáticos
    }
}
