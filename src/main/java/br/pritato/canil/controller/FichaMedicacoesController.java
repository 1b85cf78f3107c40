/*
 * Serves the medication-record pages: a list of all records, a blank form with the employee list,
 * one record's details, saving a record, and a JSON search by tutor. Saving needs the chosen
 * responsible employee's password, checked with the PasswordEncoder against that employee's stored
 * hash. Only then does the record get its responsible employee, corrected date, current time and
 * generated code, and get written through FichaMedicacoesRepository. The search endpoint returns
 * flat string maps instead of entities, with the date formatted as day/month/year.
 */
package br.pritato.canil.controller;

import br.pritato.canil.model.FichaMedicacoes;
import br.pritato.canil.model.Funcionario;
import br.pritato.canil.repository.FichaMedicacoesRepository;
import br.pritato.canil.repository.FuncionarioRepository;
import br.pritato.canil.utils.DataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/medicacoes")
public class FichaMedicacoesController {

    @Autowired
    private FichaMedicacoesRepository fichaMedicacoesRepository;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private FuncionarioRepository funcionarioRepository;

    @GetMapping
    public String listarFichas(Model model) {
        model.addAttribute("fichasMedicacoes", fichaMedicacoesRepository.findAll());
        return "lista_fichas_medicacoes";
    }

    @GetMapping("/nova")
    public String exibirFormulario(Model model) {
        FichaMedicacoes ficha = new FichaMedicacoes();
        model.addAttribute("ficha", ficha);
        // The form needs the employee list to pick the responsible person, and salvar adds it
        // again when it re-renders this view.
        model.addAttribute("funcionarios", funcionarioRepository.findAll());
        return "ficha-medicacao";
    }

    @GetMapping("/{id}")
    public String detalhesFicha(@PathVariable Long id, Model model) {
        // An unknown id throws IllegalArgumentException instead of rendering an empty details
        // page.
        FichaMedicacoes ficha = fichaMedicacoesRepository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("ID inválido: " + id));
        model.addAttribute("ficha", ficha);
        return "detalhes-ficha-medicacao";
    }

   @PostMapping("/salvar")
public String salvar(@ModelAttribute("ficha") FichaMedicacoes ficha,
                     @RequestParam("responsavel") Long idResponsavel,
                     @RequestParam("senhaResponsavel") String senhaResponsavel,
                     Model model) {
    // A missing employee id throws, while a wrong password re-renders the form with erroSenha, the
    // submitted record and the employee list, so the user keeps what was typed.
    Funcionario responsavel = funcionarioRepository.findById(idResponsavel)
            .orElseThrow(() -> new IllegalArgumentException("Funcionário não encontrado"));

    if (!passwordEncoder.matches(senhaResponsavel, responsavel.getSenha())) {
        model.addAttribute("erroSenha", "Senha do responsável incorreta.");
        model.addAttribute("ficha", ficha);
        model.addAttribute("funcionarios", funcionarioRepository.findAll());
        return "ficha-medicacao";
    }

    ficha.setResponsavel(responsavel);
    // The date is corrected before the code is built on the next lines, so the code is derived
    // from the date that gets stored; hora is always overwritten with the server's current time.
    ficha.setData(DataUtils.corrigirDataSeInvalida(ficha.getData()));
    ficha.setHora(new Date());

    String codigo = DataUtils.gerarCodigoFicha(ficha.getNome(), ficha.getData(), ficha.getTutor());
    ficha.setCodigo(codigo);

    // Redirecting after the save keeps a browser refresh from posting the form again.
    fichaMedicacoesRepository.save(ficha);
    return "redirect:/medicacoes";
}


    @GetMapping("/buscar")
    @ResponseBody
    public List<Map<String, String>> buscarPorTutor(@RequestParam("tutor") String tutor) {
        List<FichaMedicacoes> fichas;

        // A blank or whitespace-only tutor returns every record; otherwise the match is a
        // case-insensitive substring match, so a partial name finds every tutor containing it.
        if (tutor != null && !tutor.trim().isEmpty()) {
            fichas = fichaMedicacoesRepository.findByTutorContainingIgnoreCase(tutor);
        } else {
            fichas = fichaMedicacoesRepository.findAll();
        }

        return fichas.stream().map(f -> {
            Map<String, String> fichaMap = new HashMap<>();
            fichaMap.put("id", f.getId().toString());
            fichaMap.put("nome", f.getNome());
            fichaMap.put("tutor", f.getTutor());
            fichaMap.put("diagnostico", f.getDiagnostico());
            fichaMap.put("alta", f.getAlta());
            fichaMap.put("codigo", f.getCodigo());
            // A new SimpleDateFormat is built for each record because that class is not
            // thread-safe; a null date puts an empty string under the data key instead of null.
            fichaMap.put("data", f.getData() != null
                    ? new SimpleDateFormat("dd/MM/yyyy").format(f.getData())
                    : "");
            return fichaMap;
        }).toList();
    }
}
