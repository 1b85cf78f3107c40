/*
 * Plain Spring Data CRUD repository for audit records, with no custom queries.
 */
package br.pritato.canil.repository;

import br.pritato.canil.model.Auditoria;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AuditoriaRepository extends JpaRepository<Auditoria, Long> {}
