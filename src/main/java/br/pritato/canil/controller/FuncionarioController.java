/*
 * Manages employees through pages guarded by the password of the administrator named
 * "novoAdministrador", checked with the PasswordEncoder against that administrator's stored hash.
 * Saving checks that password first, then bean validation, then hashes a new employee's password
 * or keeps the stored hash when an edit re-enters the same password. Deleting spans three requests
 * that share HttpSession state. confirmar-exclusao stores idParaExcluir and clears
 * senhaConfirmada, and confirmarSenha checks the password and sets senhaConfirmada. excluir
 * deletes only when both attributes agree with the path id, after writing an Auditoria record with
 * a JSON snapshot of the employee.
 */
package br.pritato.canil.controller;

import br.pritato.canil.model.Administrador;
import br.pritato.canil.model.Auditoria;
import br.pritato.canil.model.Funcionario;
import br.pritato.canil.repository.AdministradorRepository;
import br.pritato.canil.repository.AuditoriaRepository;
import br.pritato.canil.repository.FuncionarioRepository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpSession;
import jakarta.validation.Valid;

import java.time.LocalDateTime;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/funcionarios")
public class FuncionarioController {

    @Autowired
    private FuncionarioRepository funcionarioRepository;

    @Autowired
    private AuditoriaRepository auditoriaRepository;

    @Autowired
    private AdministradorRepository administradorRepository;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @GetMapping
    public String listarFuncionarios(Model model) {
        model.addAttribute("funcionarios", funcionarioRepository.findAll());
        return "funcionarios";
    }

    @GetMapping("/novo")
    public String exibirFormulario(Model model) {
        model.addAttribute("funcionario", new Funcionario());
        return "funcionario-form";
    }

    @GetMapping("/editar/{id}")
    public String editarFuncionario(@PathVariable("id") Long id, Model model) {
        // An unknown id goes back to the list instead of failing.
        Funcionario funcionario = funcionarioRepository.findById(id).orElse(null);
        if (funcionario != null) {
            model.addAttribute("funcionario", funcionario);
            return "funcionario-form";
        }
        return "redirect:/funcionarios";
    }

    @PostMapping("/salvar")
    public String salvarFuncionario(@Valid @ModelAttribute Funcionario funcionario,
            BindingResult result,
            @RequestParam("senhaAdministrador") String senhaAdministrador,
            RedirectAttributes redirect,
            Model model) {

        // Validar senha do administrador
        Optional<Administrador> adminOpt = administradorRepository.findByNome("novoAdministrador");
        // Without that administrator nothing is saved; the error is sent as a flash attribute so
        // it survives the redirect.
        if (adminOpt.isEmpty()) {
            redirect.addFlashAttribute("erro", "Administrador não encontrado.");
            return "redirect:/funcionarios";
        }

        Administrador admin = adminOpt.get();

        // The administrator password is checked before the binding result, so validation errors
        // show only once the password is right; on either failure the submitted employee goes back
        // onto the form.
        if (!passwordEncoder.matches(senhaAdministrador, admin.getSenha())) {
            model.addAttribute("erroAdmin", "Senha do administrador incorreta.");
            model.addAttribute("funcionario", funcionario);
            return "funcionario-form";
        }

        // Verificar erros de validação
        if (result.hasErrors()) {
            model.addAttribute("funcionario", funcionario);
            return "funcionario-form";
        }

        // A null id means a new employee, whose plain password is always hashed before saving.
        if (funcionario.getId() == null) {
            // Novo funcionário: criptografa a senha
            funcionario.setSenha(passwordEncoder.encode(funcionario.getSenha()));
        } else {
            // Atualização: verifica se a senha precisa ser atualizada
            Optional<Funcionario> funcionarioExistente = funcionarioRepository.findById(funcionario.getId());

            // matches compares the submitted plain text against the stored hash. Typing the
            // current password again keeps the existing hash instead of producing a new salted
            // one, and any other value is hashed as a new password.
            if (funcionarioExistente.isPresent()) {
                String senhaAtual = funcionarioExistente.get().getSenha();

                // Se a nova senha for diferente da atual, criptografe
                if (!passwordEncoder.matches(funcionario.getSenha(), senhaAtual)) {
                    funcionario.setSenha(passwordEncoder.encode(funcionario.getSenha()));
                } else {
                    // Mantém a senha existente
                    funcionario.setSenha(senhaAtual);
                }
            }
        }
        funcionarioRepository.save(funcionario);
        redirect.addFlashAttribute("popup", "Funcionário salvo com sucesso!");
        return "redirect:/funcionarios";
    }

    @GetMapping("/confirmar-exclusao/{id}")
    public String confirmarExclusao(@PathVariable("id") Long id, Model model, HttpSession session,
            @ModelAttribute("erroSenha") String erroSenha) {
        // erroSenha arrives as a flash attribute when confirmarSenha rejects a password. Clearing
        // senhaConfirmada means each visit to this page needs a fresh confirmation, and
        // idParaExcluir pins the employee that confirmation will apply to.
        model.addAttribute("funcionarioId", id);
        model.addAttribute("erroSenha", erroSenha);
        session.removeAttribute("senhaConfirmada");
        session.setAttribute("idParaExcluir", id);
        return "confirmar-senha";
    }

    @PostMapping("/confirmarSenha")
    public String confirmarSenha(@RequestParam("senha") String senha,
            HttpSession session,
            RedirectAttributes redirect) {

        // Busca o administrador
        Optional<Administrador> adminOpt = administradorRepository.findByNome("novoAdministrador");

        if (adminOpt.isEmpty()) {
            redirect.addFlashAttribute("popup", "Administrador não encontrado.");
            return "redirect:/funcionarios";
        }

        Administrador admin = adminOpt.get();
        // The id comes from the session, not the request, so the redirect targets the employee
        // chosen on the confirmation page.
        Long id = (Long) session.getAttribute("idParaExcluir");

        // Verifica se a senha é válida
        if (!passwordEncoder.matches(senha, admin.getSenha())) {
            redirect.addFlashAttribute("erroSenha", "Senha incorreta.");
            return "redirect:/funcionarios/confirmar-exclusao/" + id;
        }

        // Marca na sessão que a senha foi confirmada
        session.setAttribute("senhaConfirmada", true);

        // The flag is set only after a matching password, and excluir reads it on the next
        // request.
        return "redirect:/funcionarios/excluir/" + id;
    }

    @GetMapping("/excluir/{id}")
    public String excluirFuncionarioConfirmado(@PathVariable("id") Long id,
            HttpSession session,
            RedirectAttributes redirect) {

        // Verifica se a senha foi confirmada antes de excluir
        Boolean senhaConfirmada = (Boolean) session.getAttribute("senhaConfirmada");
        Long idConfirmado = (Long) session.getAttribute("idParaExcluir");

        // The Boolean is checked for null before unboxing, and a path id that differs from
        // idParaExcluir is refused even with a confirmed password.
        if (senhaConfirmada != null && senhaConfirmada && id != null && id.equals(idConfirmado)) {
            // Antes de excluir: gerar auditoria com dados do funcionário
            Funcionario funcionario = funcionarioRepository.findById(id)
                    .orElseThrow(() -> new IllegalArgumentException("Funcionário não encontrado"));

            // The snapshot is taken before deleteById so that dadosAnteriores keeps the employee's
            // data after the row is gone.
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                String dadosJson = objectMapper.writeValueAsString(funcionario);

                Auditoria auditoria = new Auditoria();
                auditoria.setEntidade("Funcionario");
                auditoria.setOperacao("DELETE");
                auditoria.setDataHora(LocalDateTime.now());
                auditoria.setDadosAnteriores(dadosJson);
                auditoria.setUsuario("ADM");

                auditoriaRepository.save(auditoria);

            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }

            // Após auditar, excluir o funcionário
            funcionarioRepository.deleteById(id);

            // Limpa sessão
            session.removeAttribute("senhaConfirmada");
            // Removing both attributes makes the confirmation single-use, so requesting the same
            // URL again falls to the else branch.
            session.removeAttribute("idParaExcluir");

            redirect.addFlashAttribute("popup", "Funcionário excluído com sucesso!");
            return "redirect:/funcionarios";

        } else {
            redirect.addFlashAttribute("popup", "Confirmação de senha necessária para excluir.");
            return "redirect:/funcionarios";
        }
    }

}
