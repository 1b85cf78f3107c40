/*
 * Starts the Spring Boot application; component scanning covers this package and its subpackages.
 */
package br.pritato.canil;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class CanilApplication {

	public static void main(String[] args) {
		SpringApplication.run(CanilApplication.class, args);
	}
}
