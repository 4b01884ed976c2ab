/*
 * Starts the announcement service as a Spring Boot application with declarative transactions,
 * discovery-client registration and the setup imported by @EnableIpBlocker; component scanning
 * covers the service package, while JPA entities and repositories are looked up only in their own
 * sub-packages.
 */
package com.dortedex.announcement.service;

import com.dortedex.ip.blocker.EnableIpBlocker;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@EnableTransactionManagement
@EnableDiscoveryClient
@SpringBootApplication(scanBasePackages = {"com.dortedex.announcement.service"})
@EntityScan(basePackages = {"com.dortedex.announcement.service.entity"})
@EnableJpaRepositories(basePackages = {"com.dortedex.announcement.service.repository"})
@EnableIpBlocker
public class EngageProAnnouncementServiceApplication {
	
	// Hands the command-line arguments to Spring Boot, which builds and starts the application
	// context.
	public static void main(String[] args) {
		SpringApplication.run(EngageProAnnouncementServiceApplication.class, args);
	}
}
