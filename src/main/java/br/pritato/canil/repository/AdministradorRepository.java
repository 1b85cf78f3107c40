/*
 * Spring Data derived queries for administrators; existsBySenhaDefinidaTrue reports whether any
 * administrator has senhaDefinida set to true.
 */
package br.pritato.canil.repository;

import br.pritato.canil.model.Administrador;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AdministradorRepository extends JpaRepository<Administrador, Long> {
    Optional<Administrador> findByNome(String nome);
    boolean existsByNome(String nome);
    boolean existsBySenhaDefinidaTrue();
}
