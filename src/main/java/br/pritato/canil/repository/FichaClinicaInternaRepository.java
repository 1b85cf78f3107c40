/*
 * CRUD repository for internal clinical records, plus a case-insensitive substring search on
 * tutor.
 */
package br.pritato.canil.repository;

import br.pritato.canil.model.FichaClinicaInterna;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FichaClinicaInternaRepository extends JpaRepository<FichaClinicaInterna, Long> {

    List<FichaClinicaInterna> findByTutorContainingIgnoreCase(String tutor);

}
